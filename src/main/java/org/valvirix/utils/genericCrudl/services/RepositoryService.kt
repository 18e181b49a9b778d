/*
 * Wraps an ICrudlRepository with permission checks for one kind of entity. Reads need the
 * service's feature; saves and deleteById also need its CRUD role, both checked through the
 * injected IPermissionService. List reads are limited to the user's organisation unless the user
 * has the super role. deleteById checks the stored entity's organisation before removing it.
 */
package org.valvirix.utils.genericCrudl.services

import java.util.Optional
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.interfaces.ICrudlRepository
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.interfaces.IPaginationService
import org.valvirix.utils.services.interfaces.IPermissionService
import org.valvirix.utils.utils.OrganisationValidationUtil
import org.springframework.beans.factory.annotation.Autowired

/**
 * crudRole and feature both default to General when a subclass does not pass them.
 */
abstract class RepositoryService<ENTITY : IscEntity>(
    private val repository: ICrudlRepository<ENTITY>,
    private var crudRole: Role = Role.General,
    private var feature: Feature = Feature.General
) {

    @Autowired
    protected lateinit var paginationService: IPaginationService

    @Autowired
    protected lateinit var permissionService: IPermissionService

    fun getRequiredFeature(): Feature {
        return feature
    }

    fun getRequiredCrudRole(): Role {
        return crudRole
    }

    fun checkFeatureAndThrow(currentUser: CurrentUser) {
        permissionService.checkFeatureAndThrow(currentUser, getRequiredFeature())
    }

    fun checkRoleAndThrow(currentUser: CurrentUser) {
        permissionService.checkRoleAndThrow(currentUser, crudRole)
    }

    fun hasFeature(currentUser: CurrentUser): Boolean {
        return currentUser.hasFeature(getRequiredFeature())
    }

    fun hasRole(currentUser: CurrentUser): Boolean {
        return currentUser.hasRole(getRequiredCrudRole())
    }

    fun findAllPageable(
        currentUser: CurrentUser, page: Int, pageSize: Int? = null
    ): List<ENTITY> {
        checkFeatureAndThrow(currentUser)

        // A null pageSize falls back to the pagination service's default size. For example,
        // findAllPageable(user, 2) asks for page 2 at that default size.
        val pagination = paginationService.build(page, pageSize ?: paginationService.getPageSize())

        // Users with the super role see the entities of all organisations
        if (currentUser.hasSuperRole()) {
            return repository.findAll(pagination).toList()
        }

        return repository.findByOrganisationId(currentUser.organisationId, pagination).toList()
    }

    fun findAllById(ids: List<String>, currentUser: CurrentUser): List<ENTITY> {
        checkFeatureAndThrow(currentUser)

        // Ids are looked up without an organisation filter here; ModelService checks each entity's
        // organisation when it converts it.
        return repository.findAllById(ids).toList()
    }

    fun findAll(currentUser: CurrentUser): List<ENTITY> {
        checkFeatureAndThrow(currentUser)

        if (currentUser.hasSuperRole()) {
            return repository.findAll().toList()
        }

        return repository.findByOrganisationId(currentUser.organisationId)
    }

    /**
     * This overload performs no checks; the checked overload below delegates to it.
     */
    fun findByIdOptional(id: String): Optional<ENTITY> {
        return repository.findById(id)
    }

    fun findByIdOptional(id: String, currentUser: CurrentUser): Optional<ENTITY> {
        checkFeatureAndThrow(currentUser)

        return this.findByIdOptional(id)
    }

    fun findById(id: String, currentUser: CurrentUser): ENTITY {
        // Optional.get() throws NoSuchElementException when no entity has this id.
        return findByIdOptional(id, currentUser).get()
    }

    fun deleteById(id: String, currentUser: CurrentUser) {
        checkFeatureAndThrow(currentUser)
        checkRoleAndThrow(currentUser)

        // When the id is not found, no organisation check runs, and the delete call is still made.
        repository.findById(id).ifPresent {
            OrganisationValidationUtil.checkOrganisationAndThrow(it, currentUser)
        }

        this.deleteByIdWithoutOrganisation(id)
    }

    /**
     * Neither this method nor deleteAll checks feature, role or organisation.
     */
    fun deleteByIdWithoutOrganisation(id: String) {
        repository.deleteById(id)
    }

    fun deleteAll() {
        repository.deleteAll()
    }

    fun saveAll(entities: List<ENTITY>, currentUser: CurrentUser) {
        // Feature and role are checked once for the whole list, not per entity.
        checkFeatureAndThrow(currentUser)
        checkRoleAndThrow(currentUser)

        repository.saveAll(entities)
    }

    fun save(entity: ENTITY, currentUser: CurrentUser): ENTITY {
        checkFeatureAndThrow(currentUser)
        checkRoleAndThrow(currentUser)

        return repository.save(entity)
    }

    fun getCount(currentUser: CurrentUser): Int {
        // Loads every visible entity through findAll and counts them, so the count follows the
        // same feature check and organisation limit.
        return this.findAll(currentUser).size
    }

}
