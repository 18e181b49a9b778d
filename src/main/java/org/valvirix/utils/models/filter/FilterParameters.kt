/*
 * Carries the chosen filter keys and custom parameters, and its helpers test whether a key is
 * present or collect the values or ids of customs whose class name matches.
 */
package org.valvirix.utils.models.filter

import kotlin.reflect.KClass
import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.enums.FilterKey

@GenerateTsModel
class FilterParameters(
    var parameterKeys: List<FilterKey> = listOf(),
    var parameterCustoms: List<FilterParameter> = listOf()
) {
    fun hasFilterKey(key: FilterKey): Boolean {
        return this.parameterKeys.any { it == key }
    }

    /**
     * Results keep list order and duplicates, and the list is empty when nothing matches.
     */
    fun getAllCustomsByClassName(clazz: KClass<*>): List<String> {
        return this.parameterCustoms.filter { it.matchClassName(clazz) }.map { it.value }
    }

    fun getAllCustomsIdsByClassName(clazz: KClass<*>): List<String> {
        return this.parameterCustoms.filter { it.matchClassName(clazz) }.map { it.id }
    }

    /**
     * Customs are printed by value only, without class names or ids.
     */
    override fun toString(): String {
        return "Keys: ${this.parameterKeys.map { it.name }} | Customs: ${this.parameterCustoms.map { it.value }}"
    }
}
