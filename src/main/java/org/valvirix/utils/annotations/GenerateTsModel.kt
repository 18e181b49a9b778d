package org.valvirix.utils.annotations

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * mark a class with this annotation in order the ts model generator will pick it up
 *
 * also see IgnoreForTsModel
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class GenerateTsModel
