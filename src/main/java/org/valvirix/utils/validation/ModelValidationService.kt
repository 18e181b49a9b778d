/*
 * Validates a model by reflection. Each declared Java field of the model's runtime class that
 * carries ValidateContent is paired with a same-named mutable Kotlin property. That property's
 * current value is passed to the entity validation service check picked by the annotation's type.
 * The first failing check throws, and the remaining fields are not checked. Fields inherited from
 * superclasses are not in declaredFields, so they are not visited.
 */
package org.valvirix.utils.validation

import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.memberProperties
import org.valvirix.utils.annotations.ValidateContent
import org.valvirix.utils.conversion.ConversionUtil
import org.valvirix.utils.enums.ValidationType
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.validation.interfaces.IEntityValidationService
import org.valvirix.utils.validation.interfaces.IModelValidationService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ModelValidationService  : IModelValidationService {

    /**
     * Filled by Spring field injection. Calling the check on an instance not built by Spring
     * throws UninitializedPropertyAccessException on first use.
     */
    @Autowired
    private lateinit var validationService: IEntityValidationService

    override fun checkModelByAnnotationAndThrow(model: Model) {
        model::class.java.declaredFields.filter { field -> field.annotations.any { annotation -> annotation is ValidateContent}}.toList().forEach { field ->
            val annotation = ConversionUtil.getAnnotation<ValidateContent>(field)
            // Only var properties match. A val with the annotation yields null here and is later
            // skipped.
            val property = model::class.memberProperties.filterIsInstance<KMutableProperty<*>>().firstOrNull { property -> property.name == field.name }
            validateAndThrow(property, model, annotation)
        }
    }

    /**
     * Skips the field when the annotation or property is missing or the value is null, so null
     * values are never validated. A value whose runtime type does not match the cast for its type
     * throws ClassCastException.
     */
    private fun validateAndThrow(property: KMutableProperty<*>?, model: Model, annotation: ValidateContent?) {
        if(annotation == null) return
        val value = property?.getter?.call(model) ?: return

        val required  = annotation.required

        when (annotation.type) {
            ValidationType.Email -> validationService.checkIfValidEmailAndThrow((value as String), required)
            ValidationType.PostalCode -> validationService.checkPostalCodeAndThrow((value as Int), required)
            ValidationType.ListNotEmpty -> validationService.checkIfEmptyAndThrow((value as Iterable<Any>), required)
            ValidationType.ByteArrayNotEmpty -> validationService.checkIfEmptyAndThrow((value as ByteArray), required)
            ValidationType.StringNotEmpty -> validationService.checkIfEmptyAndThrow((value as String), required)
            // Going through toString lets Long or Short values parse, e.g. 42L becomes "42" and
            // then 42, but a Double such as 3.5 throws NumberFormatException.
            ValidationType.WithinRange -> validationService.checkIfInRangeAndThrow(value.toString().toInt(), annotation.from, annotation.to, required)
            // An Int 5 becomes "5" and then 5.0, so any numeric type can use the Double overload.
            ValidationType.NotLowerZero -> validationService.checkIfValueLowerZeroAndThrow(value.toString().toDouble(), required)
            ValidationType.NotZeroOrLower -> validationService.checkIfValueZeroOrLowerAndThrow(value.toString().toDouble(), required)
            ValidationType.SocialInsuranceNumber -> validationService.checkSocialInsuranceNumberAndThrow((value as Int), required)
            else -> return
        }
    }
}
