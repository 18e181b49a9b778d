package org.valvirix.utils.annotations

/**
 * mark a class with this annotation in order the ts model generator will pick it up
 *
 * also see IgnoreForTsModel
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class GenerateTsModel
