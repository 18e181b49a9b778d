/*
 * Wraps a list of FilterOption entries, and isEmpty reports whether any are held.
 */
package org.valvirix.utils.models.filter

import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class FilterOptions(
    var options: List<FilterOption> = listOf()
) {
    fun isEmpty(): Boolean {
        return this.options.isEmpty()
    }
}
