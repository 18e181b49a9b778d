/*
 * Same as FeatureNotGranted but for a role: the message names the user, organisation and role.
 */
package org.valvirix.utils.exceptions

import org.valvirix.utils.enums.Role
import org.valvirix.utils.models.CurrentUser

class RoleNotGranted(currentUser: CurrentUser, role: Role) :
  Exception("User ID '${currentUser.userId}' | Organisation ID '${currentUser.organisationId}' not granted for role '${role.name}'")
