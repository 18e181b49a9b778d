package org.valvirix.utils.annotations

/**
 * classes annotated with this annotation are ignored during controller test verification
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreForTestVerification
