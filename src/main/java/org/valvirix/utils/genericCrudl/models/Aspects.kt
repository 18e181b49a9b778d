package org.valvirix.utils.genericCrudl.models

import org.valvirix.utils.enums.AspectType

/**
 * This can be used to add arbitrary keys and values to enrich the logic of entity save/delete
 * these aspects can then be used in the pre-/post- hooks to have enriched logic.
 *
 * @param aspects Supply by default, a new MutableList is created and filled with aspects.
 */
class Aspects(private var aspects: MutableList<Aspect<*>> = mutableListOf()) {
    fun <T> addKey(aspect: Aspect<T>) {
        aspects.add(aspect)
    }

    /**
     * Returns the first match only, so a duplicate key added later is never read. The cast is
     * unchecked; a wrong T fails only when the value is used.
     */
    fun <T> getKey(key: AspectType): Aspect<T>? {
        return aspects.firstOrNull { aspect -> aspect.key == key } as Aspect<T>?
    }

    fun hasKey(key: AspectType): Boolean {
        return aspects.any { aspect -> aspect.key == key }
    }
}
