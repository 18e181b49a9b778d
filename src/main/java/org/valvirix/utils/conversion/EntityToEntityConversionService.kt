/*
 * Copies each column or enum field of the source entity onto the target entity by property name.
 * Relation fields, null source values and names without a matching var on the target are skipped.
 */
package org.valvirix.utils.conversion

import org.valvirix.utils.conversion.interfaces.IEntityToEntityConversionService
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.springframework.stereotype.Service

@Service
class EntityToEntityConversionService: IEntityToEntityConversionService {
    override fun convert(source: IscEntity, target: IscEntity) {
        val entityFields = ConversionUtil.getFieldsFromEntity(source)

        for (field in entityFields) {
            val value = ConversionUtil.getValueFromEntityField(source, field.name)

            ConversionUtil.setValueToEntityField(target, field.name, value)
        }
    }
}
