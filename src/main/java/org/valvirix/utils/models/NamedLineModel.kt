/*
 * One text line with a translate flag, empty and false by default.
 */
package org.valvirix.utils.models

import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class NamedLineModel(
    var text: String = "",
    var translate: Boolean = false
)
