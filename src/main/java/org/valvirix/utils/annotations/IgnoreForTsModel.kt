package org.valvirix.utils.annotations

/**
 * mark a field of a class as ignored for ts model generation
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreForTsModel
