package org.valvirix.utils.annotations

/**
 * mark a class with this annotation if it is a utility class
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscUtil(val ignoreForTesting: Boolean = false)
