package org.valvirix.utils.annotations

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * mark a field of a class as ignored for ts model generation
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreForTsModel
