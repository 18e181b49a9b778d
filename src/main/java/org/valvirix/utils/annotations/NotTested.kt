package org.valvirix.utils.annotations

/**
 * mark a function or a class with this annotation to ignore it in code testcoverage
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotTested
