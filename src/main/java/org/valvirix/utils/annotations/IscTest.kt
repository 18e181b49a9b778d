package org.valvirix.utils.annotations

/**
 * mark the test class of each controller with this annotation
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscTest
