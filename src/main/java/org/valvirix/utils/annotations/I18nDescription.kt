package org.valvirix.utils.annotations

/**
 * indicates that this field represents an i18n key for its description
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class I18nDescription
