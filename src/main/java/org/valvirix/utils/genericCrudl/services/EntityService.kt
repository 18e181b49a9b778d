/*
 * Generic save-and-delete workflow for a model type and its persisted entity, configured with a
 * repository service, a required feature and role, and the entity class used to build new
 * instances. Both saveEntity and deleteEntity first enforce the feature and the role through the
 * injected permission service, then check the organisation of any stored entity before changing
 * it. Saving runs annotation validation, the type-specific model check, date conversion, preSave,
 * model-to-entity conversion, the repository save, afterSave and timestamping in that order;
 * deleting wraps deleteById between preDelete and afterDelete.
 */
package org.valvirix.utils.genericCrudl.services

import java.util.Optional

import org.valvirix.utils.conversion.interfaces.IMatDateConversionService
import org.valvirix.utils.conversion.interfaces.IModelToEntityConversionService
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.interfaces.IEntityService
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.Aspects
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.serialization.JsonSerialization
import org.valvirix.utils.services.interfaces.IPermissionService
import org.valvirix.utils.utils.OrganisationValidationUtil
import org.valvirix.utils.validation.interfaces.IEntityValidationService
import org.valvirix.utils.validation.interfaces.IModelValidationService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.transaction.annotation.Transactional

abstract class EntityService<MODEL : Model, ENTITY : IscEntity>(
    private var repositoryService: RepositoryService<ENTITY>,
    private var feature: Feature = Feature.General,
    private var crudRole: Role = Role.General,
    private var entityClass: Class<ENTITY>,
) : JsonSerialization(), IEntityService<MODEL, ENTITY> {
    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    @Autowired
    protected lateinit var modelValidationService: IModelValidationService

    @Autowired
    protected lateinit var modelToEntityConversionService: IModelToEntityConversionService

    @Autowired
    protected lateinit var matDateConversionService: IMatDateConversionService

    @Autowired
    protected lateinit var validationService: IEntityValidationService

    @Autowired
    protected lateinit var permissionService: IPermissionService

    override fun getRequiredFeature(): Feature = feature

    override fun getRequiredCrudRole(): Role = crudRole

    fun checkFeatureAndThrow(currentUser: CurrentUser) {
        permissionService.checkFeatureAndThrow(currentUser, getRequiredFeature())
    }

    /**
     * Reads the crudRole field directly, whereas hasRole goes through getRequiredCrudRole, so an
     * override of that getter changes only hasRole.
     */
    fun checkRoleAndThrow(currentUser: CurrentUser) {
        permissionService.checkRoleAndThrow(currentUser, crudRole)
    }

    /**
     * These two are the non-throwing variants and read the flags straight from the current user
     * rather than through the permission service.
     */
    fun hasFeature(currentUser: CurrentUser): Boolean = currentUser.hasFeature(getRequiredFeature())

    fun hasRole(currentUser: CurrentUser): Boolean = currentUser.hasRole(getRequiredCrudRole())

    /**
     * Saves with a freshly constructed default Aspects.
     */
    open fun saveEntity(model: MODEL, currentUser: CurrentUser): ENTITY =
        saveEntity(model, Aspects(), currentUser)

    @Transactional
    open fun saveEntity(model: MODEL, aspects: Aspects, currentUser: CurrentUser): ENTITY {
        logger.info("Saving entity '${model.javaClass.simpleName}' by user ID '${currentUser.userId}' and organisation ID '${currentUser.organisationId}'")
        checkFeatureAndThrow(currentUser)
        checkRoleAndThrow(currentUser)

        modelValidationService.checkModelByAnnotationAndThrow(model)
        checkModelAndThrow(currentUser, model)

        // The lookup by model.id decides between update and create: a found entity is updated in
        // place, otherwise a new one is built through the entity class's no-argument constructor,
        // which must exist or reflection throws.
        val optional = repositoryService.findByIdOptional(model.id, currentUser)
        var entity = if (optional.isPresent) optional.get() else entityClass.getDeclaredConstructor().newInstance()
        val updateEntity = optional.isPresent

        // Only stored entities are checked against the caller's organisation; new ones are given
        // the caller's organisation further down.
        if (updateEntity) {
            OrganisationValidationUtil.checkOrganisationAndThrow(entity, currentUser)
        }

        // Dates are converted and preSave runs before the general conversion, so on update preSave
        // sees stored values plus the converted dates.
        matDateConversionService.convert(model, entity, currentUser)
        preSave(model, entity, updateEntity, aspects, currentUser)

        // keep transient data across conversion and save
        val transientData = entity.transientData
        modelToEntityConversionService.convert(model, entity)
        // Assigning after conversion means a new entity always carries the caller's organisationId
        // whatever the model held; on update the stored value is kept.
        if (!updateEntity) {
            entity.organisationId = currentUser.organisationId
        }

        entity = repositoryService.save(entity, currentUser)

        // The captured data is put onto the instance returned by save, which is the one afterSave
        // receives and the caller gets back.
        entity.transientData = transientData

        afterSave(model, entity, optional.isPresent, aspects, currentUser)

        // Runs after the repository save; for example, a model whose id was not found gets only
        // timestampCreated, a found one only timestampLastModified, both from the clock at this
        // moment.
        setTimestamp(entity, optional)

        return entity
    }

    @Transactional
    open fun deleteEntity(id: String, currentUser: CurrentUser) {
        // An empty id returns before logging and before any permission check.
        if (id.isEmpty()) {
            return
        }

        logger.info("Deleting entity ID '$id' by user ID '${currentUser.userId}' and organisation ID '${currentUser.organisationId}'")
        checkFeatureAndThrow(currentUser)
        checkRoleAndThrow(currentUser)

        val entity = repositoryService.findById(id, currentUser)
        // Ownership is checked before any hook runs or the row is removed; afterDelete later
        // receives this same loaded instance.
        OrganisationValidationUtil.checkOrganisationAndThrow(entity, currentUser)

        preDelete(entity, currentUser)

        repositoryService.deleteById(id, currentUser)

        afterDelete(entity, currentUser)
    }

    fun setTimestamp(entity: ENTITY, optional: Optional<*>) {
        if (optional.isPresent) {
            entity.timestampLastModified = System.currentTimeMillis()
        } else {
            entity.timestampCreated = System.currentTimeMillis()
        }
    }
}
