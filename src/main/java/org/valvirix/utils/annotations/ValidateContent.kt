package org.valvirix.utils.annotations

import org.valvirix.utils.enums.ValidationType

/**
 * this annotation can only be used when a field of an entity is converted to frontend type
 * only use this annotation on kotlin String datatype fields
 *
 * @param type       the type of conversion
 * @param from       minimum length of the content of field
 * @param to         maximum length of the content of field
 * @param required   indicates if this value during validation is required
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidateContent(
    val type: ValidationType,
    val from: Int = 0,
    val to: Int = 0,
    val required: Boolean = false
)
