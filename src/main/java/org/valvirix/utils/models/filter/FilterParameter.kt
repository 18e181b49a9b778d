/*
 * Ties a value and an id to the class name they filter.
 */
package org.valvirix.utils.models.filter

import kotlin.reflect.KClass
import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class FilterParameter(var className: String = "", var value: String = "", var id: String = "") {
    /**
     * The match is exact and case-sensitive, and a class without a simple name never matches.
     */
    fun matchClassName(clazz: KClass<*>): Boolean {
        return clazz.simpleName == this.className
    }
}
