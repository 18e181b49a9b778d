package org.valvirix.utils.annotations

/**
 * mark a class containing i18n keys with this annotation
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class I18nKeys
