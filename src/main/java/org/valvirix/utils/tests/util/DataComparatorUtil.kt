/*
 * Checks that two entities, or an entity and a model, hold matching data, and throws a plain
 * Exception naming the field and class at the first mismatch. Both public entry points first
 * require equal, non-empty id and organisationId. They then walk the entity's fields and read each
 * value through ConversionUtil. Each value goes to the byte-array, list or general helper based
 * only on the entity-side value's runtime type. Nothing is returned or stored, so passing means
 * returning normally.
 */
package org.valvirix.utils.tests.util

import java.lang.reflect.Field
import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.annotations.RestrictModelToEntityConversion
import org.valvirix.utils.conversion.ConversionUtil
import org.valvirix.utils.enums.ConversionRestriction
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.models.IscModel

@IscUtil
object DataComparatorUtil {

    fun compareEntitiesAndThrow(entity1: IscEntity, entity2: IscEntity) {
        val entityFields1 = ConversionUtil.getFieldsFromEntity(entity1)
        val entityFields2 = ConversionUtil.getFieldsFromEntity(entity2)
        if (entity1.id != entity2.id || entity1.id.isEmpty()) {
            throw Exception("ID of class '${entity1::class.simpleName}' not equal or empty")
        }
        if (entity1.organisationId != entity2.organisationId || entity1.organisationId.isEmpty()) {
            throw Exception("Organisation ID of class '${entity1::class.simpleName}' not equal or empty")
        }
        entityFields1.forEach {
            val field1 = it
            // first throws NoSuchElementException when entity2 has no field of this name, so
            // entities with different field sets fail here instead of with a descriptive message.
            val field2 = entityFields2.first { it.name == field1.name }

            val value1 = ConversionUtil.getValueFromEntityField(entity1, field1.name)
            val value2 = ConversionUtil.getValueFromEntityField(entity2, field2.name)

            // Only value1's type picks the branch, so a null value1 goes to compare, which throws
            // if value2 is non-null (for example, null against a ByteArray reports "not equal").
            when (value1) {
                is ByteArray -> {
                    compareByteArray(value1, value2, field1.name, entity1::class.java.simpleName)
                }

                is List<*>       -> {
                    // The cast runs before compareList, so a value2 that is null or not a List
                    // throws here.
                    compareList(value1, value2 as List<*>, field1.name, entity1::class.java.simpleName)
                }

                else            -> {
                    compare(value1, value2, field1.name, entity1::class.java.simpleName)
                }
            }
        }
    }

    /**
     * Reads both field lists, then delegates to the private overload with the ids unpacked.
     */
    fun compareEntityAndModelAndThrow(entity: IscEntity, model: IscModel) {
        val entityFields = ConversionUtil.getFieldsFromEntity(entity)
        val modelFields = ConversionUtil.getFieldsFromModel(model)

        compareEntityAndModelAndThrow(model.id, entity.id, model.organisationId, entity.organisationId, entity, model, entityFields, modelFields)
    }

    private fun compareEntityAndModelAndThrow(modelId: String, entityId: String, modelOrganisationId: String,
                                              entityOrganisationId: String, entity: IscEntity, model: IscModel
        , entityFields: List<Field>, modelFields: List<Field>) {
        val clazzName = entity.javaClass.simpleName
        if (modelId != entityId || entityId.isEmpty()) {
            throw Exception("ID of class '$clazzName' not equal or empty")
        }
        if (modelOrganisationId != entityOrganisationId || entityOrganisationId.isEmpty()) {
            throw Exception("Organisation ID of class '$clazzName' not equal or empty")
        }
        entityFields.forEach {
            val fieldEntity = it
            // Unlike the entity-to-entity path, a field missing from the model is tolerated and
            // skipped below.
            val fieldModel = modelFields.firstOrNull { it.name == fieldEntity.name }

            // The annotation is looked up on the model's field, not the entity's.
            val restrictionAnno = fieldModel?.let { ConversionUtil.getAnnotation<RestrictModelToEntityConversion>(it) }

            // Fields missing on the model or marked as ignored are not compared
            if (fieldModel == null || restrictionAnno?.restriction == ConversionRestriction.Ignore) {
                return@forEach
            }

            val valueEntity = ConversionUtil.getValueFromEntityField(entity, fieldEntity.name)
            val valueModel = ConversionUtil.getValueFromModelField(model, fieldModel.name)

            when (valueEntity) {
                is ByteArray -> {
                    compareByteArray(valueEntity, valueModel, fieldEntity.name, clazzName)
                }

                is List<*>       -> {
                    compareList(valueEntity, valueModel as List<*>, fieldEntity.name, clazzName)
                }

                else            -> {
                    compare(valueEntity, valueModel, fieldEntity.name, clazzName)
                }
            }
        }
    }

    /**
     * Null on both sides counts as equal, while null on exactly one side throws.
     */
    private fun compareByteArray(value1: Any?, value2: Any?, fieldName: String, clazzName: String) {
        if (value1 == null && value2 == null) return
        else if (value1 == null || value2 == null) throw Exception("Field '$fieldName' and class '$clazzName' is null")
        // Byte arrays are compared as ISO-8859-1 text, one character per byte, rather than by
        // reference, so two distinct arrays count as equal exactly when they hold the same bytes.
        val valueEntityString = String(value1 as ByteArray, Charsets.ISO_8859_1)
        val valueModelString = String(value2 as ByteArray, Charsets.ISO_8859_1)
        compare(valueEntityString, valueModelString, fieldName, clazzName)
    }

    /**
     * Both lists null counts as equal, and the field-name exclusions in compare do not apply to
     * lists.
     */
    private fun compareList(list1: List<*>?, list2: List<*>?, fieldName: String, clazzName: String) {
        if (list1 == null && list2 == null) return

        // Checking containment both ways ignores order and duplicate counts, so [a, a, b] and [b,
        // a] pass.
        val containsAll1 = list1?.containsAll(list2 as List<*>) ?: throw Exception("List '$fieldName' of class '$clazzName' is null")
        val containsAll2 = list2?.containsAll(list1) ?: throw Exception("List '$fieldName' of class '$clazzName' is null")

        if (!containsAll1 || !containsAll2) throw Exception("List '$fieldName' of class '$clazzName' not equal")
    }

    /**
     * Reached from compareByteArray too, so excluded byte-array fields are skipped only after its
     * one-sided-null check has passed.
     */
    private fun compare(value1: Any?, value2: Any?, fieldName: String, clazzName: String) {
        // These fields are excluded from comparison
        if (fieldName == "lineInformation" || fieldName == "base64String" || fieldName == "thumbnail") return

        if (value1 == null && value2 == null) return
        else if (value1 != value2) throw Exception("Value of field name '$fieldName' of class '$clazzName' not equal")
    }
}
