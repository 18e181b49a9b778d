/*
 * Copies each field found on an entity onto the same-named field of a model by reflection,
 * skipping any field whose entity-to-model restriction is Ignore. The model is changed in place
 * and nothing is returned. Field lookup, reading and writing all go through ConversionUtil.
 */
package org.valvirix.utils.conversion

import org.valvirix.utils.annotations.RestrictEntityToModelConversion
import org.valvirix.utils.conversion.interfaces.IEntityToModelConversionService
import org.valvirix.utils.enums.ConversionRestriction
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.springframework.stereotype.Service

@Service
class EntityToModelConversionService : IEntityToModelConversionService {
    override fun <T : Model, U : IscEntity> convert(model: T, entity: U) {
        val entityFields = ConversionUtil.getFieldsFromEntity(entity)

        for (field in entityFields) {
            // Only the first matching annotation counts, and a missing one gives null, which
            // never equals Ignore.
            val restrictionAnnotation = ConversionUtil.getAnnotation<RestrictEntityToModelConversion>(field)
            if (restrictionAnnotation?.restriction == ConversionRestriction.Ignore) continue

            val entityValue = ConversionUtil.getValueFromEntityField(entity, field.name)

            // Fields are matched by name alone, so the model needs a field with each copied entity
            // field's name.
            ConversionUtil.setValueToModelField(model, field.name, entityValue)
        }
    }
}
