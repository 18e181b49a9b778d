/*
 * Holds a selectable value with a preselection flag, and its id may be omitted.
 */
package org.valvirix.utils.models.filter

import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class ValueOption(var value: String, var preSelected: Boolean, var id: String = "")
