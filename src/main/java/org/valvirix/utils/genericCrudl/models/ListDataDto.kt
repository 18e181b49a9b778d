/*
 * Carries FilterOptions alongside a list of NamedModel items.
 */
package org.valvirix.utils.genericCrudl.models

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.models.NamedModel
import org.valvirix.utils.models.filter.FilterOptions

@GenerateTsModel
class ListDataDto(
    var filters: FilterOptions,
    var listData: List<NamedModel>
)
