/*
 * Copies each model field onto the same-named field of an entity by reflection, in the opposite
 * direction to the entity-to-model copy. A field is copied only when validField accepts it, which
 * depends on the field's declared type and its model-to-entity restriction. The entity is changed
 * in place.
 */
package org.valvirix.utils.conversion

import java.lang.reflect.Field
import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.RestrictModelToEntityConversion
import org.valvirix.utils.conversion.interfaces.IModelToEntityConversionService
import org.valvirix.utils.enums.ConversionRestriction
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.springframework.stereotype.Service

@Service
class ModelToEntityConversionService : IModelToEntityConversionService {
    override fun <T : Model, U : IscEntity> convert(model: T, entity: U) {
        val modelFields = ConversionUtil.getFieldsFromModel(model)

        for (field in modelFields) {
            val restrictionAnnotation = ConversionUtil.getAnnotation<RestrictModelToEntityConversion>(field)

            if (validField(field, restrictionAnnotation)) {
                val modelValue = ConversionUtil.getValueFromModelField(model, field.name)
                ConversionUtil.setValueToEntityField(entity, field.name, modelValue)
            }
        }
    }

    // Skips fields whose type is itself a generated model (unless it is an enum) and fields marked as ignored
    private fun validField(field: Field, restrictionAnnotation: RestrictModelToEntityConversion?): Boolean {
        // The check reads the annotations on the field's type, not on the field itself. A field
        // typed as a class annotated GenerateTsModel is skipped unless that type is an enum, and a
        // String field passes because String lacks the annotation.
        val valid = field.type.annotations.none { a -> (a is GenerateTsModel) } || field.type.isEnum
        return valid && restrictionAnnotation?.restriction != ConversionRestriction.Ignore
    }
}
