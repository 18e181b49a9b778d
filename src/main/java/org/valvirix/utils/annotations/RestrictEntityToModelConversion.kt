package org.valvirix.utils.annotations

import org.valvirix.utils.enums.ConversionRestriction

/**
 * can only be applied to a frontend model field and indicates that the usage of the field in the conversion
 * from the frontend-model will be restricted by the defined functionality provided by the enum value
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestrictEntityToModelConversion(val restriction: ConversionRestriction)
