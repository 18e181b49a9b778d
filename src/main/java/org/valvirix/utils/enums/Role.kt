/*
 * Enumerates user roles; each names its UserType and may override defaults: application access on,
 * full access off, not basic, feature General.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class Role(
  var applicationAccess: Boolean = true,
  var grantFullAccess: Boolean = false,
  var type: UserType,
  var basic: Boolean = false,
  var feature: Feature = Feature.General
) {
  // Basic
  Member(applicationAccess = false, type = UserType.Member),
  Supplier(applicationAccess = false, type = UserType.External),
  /**
   * Honorary is an Employee, whose UserType grants access, yet this role turns access off, so the
   * two flags can disagree.
   */
  Honorary(applicationAccess = false, type = UserType.Employee),
  General(type = UserType.Employee, basic = true),

  // Features
  Admin(type = UserType.Employee),
  Trainer(feature = Feature.Trainings, type = UserType.Employee),
  Management(feature = Feature.Management, type = UserType.Employee),
  Finance(feature = Feature.Management, type = UserType.Employee),

  // Owner
  SuperAdmin(grantFullAccess = true, type = UserType.Owner, feature = Feature.Super)
}
