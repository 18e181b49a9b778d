/*
 * Builds FilterParameters from FilterOptions by keeping only entries flagged preSelected,
 * flattening keys and values across all options.
 */
package org.valvirix.utils.genericCrudl.services.filter

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.FilterParameter
import org.valvirix.utils.models.filter.FilterParameters

@IscUtil
object FilterParameterConverter {

    fun convertOnlyPreselected(filterOptions: FilterOptions): FilterParameters {

        val keys = filterOptions.options.flatMap { option -> option.keys.filter { it.preSelected }.map { it.key } }

        // Each selected value becomes a FilterParameter with its option's className, value and id;
        // options with nothing preselected add nothing.
        val parameterCustoms = filterOptions.options.flatMap { option ->
            option.values.filter { it.preSelected }.map { FilterParameter(option.className, it.value, it.id) }
        }

        return FilterParameters(parameterKeys = keys, parameterCustoms = parameterCustoms)
    }

}
