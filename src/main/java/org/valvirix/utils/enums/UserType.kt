/*
 * Enumerates user types; application access defaults to true and is off only for Member and
 * External.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class UserType(var applicationAccess: Boolean = true) {
  Member(applicationAccess = false),
  Employee,
  External(applicationAccess = false),
  Owner
}
