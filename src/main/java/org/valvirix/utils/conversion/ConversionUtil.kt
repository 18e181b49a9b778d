/*
 * Reflection helpers that copy values between entity and model objects by property name. Field
 * lists come from Java declared fields, while reads and writes go through Kotlin mutable member
 * properties found under the same name. Callers list the fields first, then get and set each one
 * by its name. A name with no matching mutable property reads as null and writes nothing.
 */
package org.valvirix.utils.conversion

import java.lang.reflect.Field

import javax.persistence.Column
import javax.persistence.Enumerated
import javax.persistence.JoinColumn
import javax.persistence.ManyToMany
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.OneToOne

import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.memberProperties

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity

@IscUtil(ignoreForTesting = true)
object ConversionUtil {
    /**
     * Reified T lets the `is T` check run at runtime, giving the first annotation of that type on
     * the field or null.
     */
    inline fun <reified T> getAnnotation(field: Field): T? =
        field.annotations.firstOrNull { it is T } as T?

    fun setValueToEntityField(entity: IscEntity, fieldName: String, value: Any?) {
        // Null values and empty names are skipped, so a null source value never clears a property
        // that is already set.
        if (value == null || fieldName.isEmpty()) {
            return
        }

        entity.run {
            val property = this::class.memberProperties
                .filterIsInstance<KMutableProperty<*>>()
                .firstOrNull { it.name == fieldName }

            // Only var properties are searched, so a val or an unknown name leaves the entity
            // unchanged.
            property?.setter?.call(this, value)
        }
    }

    fun setValueToModelField(model: Model, fieldName: String, value: Any?) {
        if (value == null || fieldName.isEmpty()) {
            return
        }

        model.run {
            val property = this::class.memberProperties
                .filterIsInstance<KMutableProperty<*>>()
                .firstOrNull { it.name == fieldName }

            property?.setter?.call(this, value)
        }
    }

    fun getValueFromModelField(model: Model, fieldName: String): Any? {
        val property = model::class.memberProperties
            .filterIsInstance<KMutableProperty<*>>()
            .firstOrNull { it.name == fieldName }

        // Because only mutable properties are matched, asking for a val yields null rather than
        // its value.
        return property?.getter?.call(model)
    }

    fun getValueFromEntityField(entity: IscEntity, fieldName: String): Any? {
        val property = entity::class.memberProperties
            .filterIsInstance<KMutableProperty<*>>()
            .firstOrNull { it.name == fieldName }

        return property?.getter?.call(entity)
    }

    /**
     * Dropping "id" means a model's id is never part of a field-by-field copy.
     */
    fun getFieldsFromModel(model: Model): List<Field> =
        model::class.java.declaredFields
            .filter { it.name != "Companion" && it.name != "id" }
            .toList()

    fun getFieldsFromEntity(entity: IscEntity): List<Field> =
        entity::class.java.declaredFields
            .filter { isValidField(it) }
            .toList()

    /**
     * A field qualifies only with Column or Enumerated and no relation or JoinColumn annotation; a
     * field carrying both ManyToOne and JoinColumn is excluded.
     */
    private fun isValidField(field: Field): Boolean {
        if (field.name == "Companion") return false

        return field.annotations.any {
            it is Column || it is Enumerated
        }
            && !field.annotations.any {
            it is OneToOne || it is OneToMany
                || it is ManyToOne || it is ManyToMany
                    || it is JoinColumn
        }
    }
}
