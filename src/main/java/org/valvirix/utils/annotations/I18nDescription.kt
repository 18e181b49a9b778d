package org.valvirix.utils.annotations

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * indicates that this field represents an i18n key for its description
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class I18nDescription
