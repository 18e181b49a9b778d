/*
 * Pairs a FilterKey with a flag that marks it as selected from the start.
 */
package org.valvirix.utils.models.filter

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.enums.FilterKey

@GenerateTsModel
class KeyOption(var key: FilterKey, var preSelected: Boolean)
