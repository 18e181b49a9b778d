/*
 * Display model with three text lines, a date string, an optional thumbnail and data, and a list
 * of icons.
 */
package org.valvirix.utils.models

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.enums.I18nKey
import org.valvirix.utils.enums.IconEnum
import org.valvirix.utils.genericCrudl.models.AbstractModel

@GenerateTsModel
class NamedModel(
    var userId: String = "",
    var firstLine: NamedLineModel = NamedLineModel(),
    var secondLine: NamedLineModel = NamedLineModel(),
    var thirdLine: NamedLineModel = NamedLineModel(),
    var dateParsed: String = "",
    var thumbnail: String? = null,
    var data: Any? = null,
    var icons: MutableList<IconModel> = mutableListOf()
) : AbstractModel() {

    /**
     * Takes iconKey from the icon but the i18n key from the argument, which defaults to the icon's
     * own, and returns the list's add result.
     */
    fun addIcon(icon: IconEnum, i18nKey: I18nKey = icon.i18nKey): Boolean {
        return icons.add(IconModel(icon, icon.iconKey, i18nKey.name))
    }
}
