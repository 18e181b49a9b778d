/*
 * Holds one filter group for a class name: selectable values and keys, both empty by default, plus
 * an optional icon and an I18nKey.
 */
package org.valvirix.utils.models.filter

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.enums.I18nKey
import org.valvirix.utils.models.IconModel

@GenerateTsModel
class FilterOption(var className: String, var values: List<ValueOption> = listOf(), var keys: List<KeyOption> = listOf(), var icon: IconModel? = null, var i18nKey: I18nKey)
