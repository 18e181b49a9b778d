/*
 * Lists the two languages a user can pick: DE and EN.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class UserLanguage {
  DE,
  EN
}
