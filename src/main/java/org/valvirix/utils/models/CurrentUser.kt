/*
 * Holds a user's identity plus role and feature lists that the has-checks test by membership. Any
 * entry whose grantFullAccess is true makes every role or feature check pass. Each add, remove and
 * clear method leaves General in its list.
 */
package org.valvirix.utils.models

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.UserLanguage

class CurrentUser(
    var userId: String,
    var fullName: String,
    var organisationId: String,
    var organisationName: String,
    var language: UserLanguage,
    var identifier: Int,
) {
    var roles: MutableList<Role> = mutableListOf(Role.General)
        private set
    var features: MutableList<Feature> = mutableListOf(Feature.General)
        private set

    fun hasSuperRole(): Boolean {
        return roles.any { it.grantFullAccess }
    }

    fun hasSuperFeature(): Boolean {
        return features.any { it.grantFullAccess }
    }

    /**
     * Example: with roles [General], asking for any other role gives false, but holding one
     * full-access role makes every call true.
     */
    fun hasRole(role: Role): Boolean {
        return roles.any { it == role } || hasSuperRole()
    }

    fun hasFeature(feature: Feature): Boolean {
        return this.hasAtLeastOneFeature(listOf(feature))
    }

    /**
     * True if the two lists share an entry; an empty argument gives true only through a super
     * feature.
     */
    fun hasAtLeastOneFeature(features: List<Feature>): Boolean {
        return this.features.any { feature -> features.any { it == feature } } || hasSuperFeature()
    }

    /**
     * Only the first matching entry goes, and General is re-added, so removing General still
     * leaves it present.
     */
    fun removeFeature(feature: Feature) {
        this.features.remove(feature)
        addFeature(Feature.General)
    }

    /**
     * The distinct call keeps first occurrences in order and swaps in a new list, so a reference
     * read earlier misses later changes.
     */
    fun addFeature(feature: Feature) {
        this.features.add(feature)
        this.features.add(Feature.General)
        this.features = this.features.distinct().toMutableList()
    }

    fun addFeatures(features: List<Feature>) {
        this.features.addAll(features)
        this.features.add(Feature.General)
        this.features = this.features.distinct().toMutableList()
    }

    fun clearFeatures() {
        this.features.clear()
        addFeature(Feature.General)
    }

    fun removeRole(role: Role) {
        this.roles.remove(role)
        addRole(Role.General)
    }

    fun addRole(role: Role) {
        this.roles.add(role)
        this.roles.add(Role.General)
        this.roles = this.roles.distinct().toMutableList()
    }

    fun addRoles(roles: List<Role>) {
        this.roles.addAll(roles)
        this.roles.add(Role.General)
        this.roles = this.roles.distinct().toMutableList()
    }

    fun clearRoles() {
        this.roles.clear()
        addRole(Role.General)
    }

    /**
     * Also true when any super feature is held, because hasFeature checks for one.
     */
    fun isSystemOperation(): Boolean {
        return hasFeature(Feature.System)
    }

    /**
     * Leaves out userId, language and identifier.
     */
    override fun toString(): String {
        return "Current User\n\tName: $fullName\n\tOrganisation ID: $organisationId\n\tOrganisation Name: $organisationName\n\tRoles: ${roles}\n\tFeatures: $features"
    }
}
