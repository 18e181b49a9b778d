/*
 * Filters the Role enum down to the roles a current user may assign, checks requested role lists
 * against that same rule, and adds the basic roles to a list. A role counts as assignable only
 * when the user has the role's feature and already holds that role.
 */
package org.valvirix.utils.utils

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.UserType
import org.valvirix.utils.models.CurrentUser

@IscUtil
object RoleUtil {
    fun getRolesByOrganisationFeaturesAndTypes(
        types: List<UserType>,
        excludeBasic: Boolean,
        currentUser: CurrentUser
    ): List<Role> = Role.values()
        .filter { r -> !excludeBasic || !r.basic }
        .filter { r -> types.contains(r.type) && hasPermissionToAssignRole(r, currentUser) }

    fun hasPermissionToAssignRole(role: Role, currentUser: CurrentUser): Boolean {
        val hasFeature = currentUser.hasFeature(role.feature)
        val hasRole = currentUser.hasRole(role)
        return hasFeature && hasRole
    }

    fun checkRolesAndThrow(roles: List<Role>, currentUser: CurrentUser) {
        if (roles.any { r -> !hasPermissionToAssignRole(r, currentUser) }) {
            throw Exception("Not granted roles selected for user '$currentUser'. Roles '$roles'")
        }
    }

    /**
     * Changes the caller's list in place and appends basic roles after the existing entries; a
     * role already present is not added a second time.
     */
    fun checkForBasicRoles(roles: MutableList<Role>) {
        Role.values()
            .filter { it.basic && !roles.contains(it) }
            .forEach { roles.add(it) }
    }
}
