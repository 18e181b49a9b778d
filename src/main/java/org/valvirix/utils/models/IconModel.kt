/*
 * Icon entry whose key fields default to values read from the given icon.
 */
package org.valvirix.utils.models

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.enums.IconEnum

@GenerateTsModel
class IconModel(
    var icon: IconEnum,
    var iconKey: String = icon.iconKey,
    var i18nKey: String = icon.i18nKey.name
)
