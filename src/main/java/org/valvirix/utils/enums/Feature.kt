/*
 * Lists features with three flags that default to false; System, General and Super each set one
 * flag, and Trainings and Management set none.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class Feature(
    var default: Boolean = false,
    var grantFullAccess: Boolean = false,
    var systemOperation: Boolean = false) {
    Trainings, Management, System(systemOperation = true), General(default = true), Super(grantFullAccess = true)
}
