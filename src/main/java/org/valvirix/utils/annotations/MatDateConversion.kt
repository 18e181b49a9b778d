package org.valvirix.utils.annotations

import org.valvirix.utils.enums.ValidationDateType

/**
 * this annotation can only be used when a field of an entity is converted to frontend type
 * only use this annotation on kotlin Date or Timestamp datatype
 *
 * @param type       the type of conversion. value is required
 * @param required   indicates if this value during validation is required
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MatDateConversion(
    val type: ValidationDateType,
    val required: Boolean = true
)
