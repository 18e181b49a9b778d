/*
 * Turns stored entities into models for callers, after checking that the user holds this service's
 * feature. Each read method checks the feature, gets entities from the RepositoryService, and
 * converts each one into either a full MODEL or the shorter NamedModel form. List results then go
 * through the subclass's sortByDescending. Conversion checks the entity's organisation and the
 * feature again, builds a fresh instance by reflection, lets the shared conversion service copy
 * fields, and then calls a subclass hook to fill the rest.
 */
package org.valvirix.utils.genericCrudl.services

import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.conversion.interfaces.IEntityToModelConversionService
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.models.ListDataDto
import org.valvirix.utils.genericCrudl.services.filter.FilterParameterConverter
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.NamedModel
import org.valvirix.utils.models.filter.FilterParameters
import org.valvirix.utils.serialization.JsonSerialization
import org.valvirix.utils.services.interfaces.IPermissionService
import org.valvirix.utils.utils.OrganisationValidationUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired

/**
 * abstractClass and modelClass each need a no-argument constructor, because conversion builds
 * instances through getDeclaredConstructor() with no parameters. This feature is separate from the
 * repository service's own feature, so a read succeeds only if the user holds both.
 */
abstract class ModelService<MODEL : Model, ENTITY : IscEntity>(
    private var repositoryService: RepositoryService<ENTITY>,
    private var filterService: FilterService<ENTITY>,
    private var feature: Feature = Feature.General,
    private var abstractClass: Class<NamedModel>,
    private var modelClass: Class<MODEL>
) : JsonSerialization() {

    /**
     * Spring injects these fields after construction, so they cannot be used from a constructor or
     * init block. Reaching them earlier throws UninitializedPropertyAccessException.
     */
    @Autowired
    private lateinit var entityToModelConversionService: IEntityToModelConversionService

    @Autowired
    protected lateinit var permissionService: IPermissionService

    /**
     * this::class.java resolves to the concrete subclass, so log lines carry the subclass name
     * rather than ModelService.
     */
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    fun getRequiredFeature(): Feature {
        return feature
    }

    fun checkFeatureAndThrow(currentUser: CurrentUser) {
        permissionService.checkFeatureAndThrow(currentUser, getRequiredFeature())
    }

    fun hasFeature(currentUser: CurrentUser): Boolean {
        return currentUser.hasFeature(getRequiredFeature())
    }

    fun findAll(currentUser: CurrentUser): List<NamedModel> {
        logger.trace("Request all entities by user ID '${currentUser.userId}'")

        checkFeatureAndThrow(currentUser)

        // The organisation and feature checks in convertToAbstractModel run once per entity, so a
        // check that throws on any one entity ends the whole call.
        val elements = repositoryService.findAll(currentUser).map {
            convertToAbstractModel(it, currentUser)
        }

        return sortByDescending(elements)
    }

    fun findAllById(ids: List<String>, currentUser: CurrentUser): List<NamedModel> {
        logger.trace("Request set by user ID '${currentUser.userId}'")

        checkFeatureAndThrow(currentUser)

        val elements = repositoryService.findAllById(ids, currentUser).map {
            convertToAbstractModel(it, currentUser)
        }

        return sortByDescending(elements)
    }

    fun findAllPageable(page: Int, pageSize: Int? = null, currentUser: CurrentUser): List<NamedModel> {
        logger.trace("Request pageable entities by user ID '${currentUser.userId}' of page '${page}'")

        checkFeatureAndThrow(currentUser)

        // Sorting runs after the repository has cut the page, so it orders only this page's
        // entries. The order across pages is whatever the repository returns.
        val elements = repositoryService.findAllPageable(currentUser, page, pageSize).map {
            convertToAbstractModel(it, currentUser)
        }

        return sortByDescending(elements)
    }

    fun findById(id: String, currentUser: CurrentUser): MODEL {
        logger.trace("Request entity ID '${id}' by user ID '${currentUser.userId}'")

        checkFeatureAndThrow(currentUser)

        // An unknown id fails inside RepositoryService.findById, before any conversion is
        // attempted.
        val entity = repositoryService.findById(id, currentUser)

        return convertToModel(entity, currentUser)
    }

    fun findAbstractById(id: String, currentUser: CurrentUser): NamedModel {
        logger.trace("Request entity ID '${id}' by user ID '${currentUser.userId}'")

        checkFeatureAndThrow(currentUser)

        val entity = repositoryService.findById(id, currentUser)

        return convertToAbstractModel(entity, currentUser)
    }

    /**
     * Filtered paging is left to the subclass; getListData calls it with page 0.
     */
    abstract fun findAllPageable(
        filter: FilterParameters, page: Int, currentUser: CurrentUser
    ): List<NamedModel>

    fun convertToModel(entity: ENTITY, currentUser: CurrentUser): MODEL {
        OrganisationValidationUtil.checkOrganisationAndThrow(entity, currentUser)

        checkFeatureAndThrow(currentUser)

        val model = modelClass.getDeclaredConstructor().newInstance()

        // The conversion service copies the common fields first and createModel runs afterwards,
        // so a subclass can add to or overwrite what was copied.
        entityToModelConversionService.convert(model, entity)

        createModel(entity, model, currentUser)

        return model
    }

    fun convertToAbstractModel(entity: ENTITY, currentUser: CurrentUser): NamedModel {
        OrganisationValidationUtil.checkOrganisationAndThrow(entity, currentUser)

        checkFeatureAndThrow(currentUser)

        val model = abstractClass.getDeclaredConstructor().newInstance()

        entityToModelConversionService.convert<NamedModel, ENTITY>(model, entity)

        createAbstractModel(entity, model, currentUser)

        return model
    }

    @IgnoreForTestVerification
    protected abstract fun createModel(entity: ENTITY, model: MODEL, currentUser: CurrentUser)

    @IgnoreForTestVerification
    protected abstract fun createAbstractModel(entity: ENTITY, model: NamedModel, currentUser: CurrentUser)

    @IgnoreForTestVerification
    protected abstract fun sortByDescending(elements: List<NamedModel>): List<NamedModel>

    @IgnoreForTestVerification
    fun getListData(currentUser: CurrentUser): ListDataDto {
        logger.trace("Request list data by user ID '${currentUser.userId}'")

        checkFeatureAndThrow(currentUser)

        val filterConfiguration = filterService.getFilters(currentUser)

        // Only filters marked as preselected become parameters, so the first page matches the
        // default selection. The full filter configuration is still returned next to the models.
        val filterParameters = FilterParameterConverter.convertOnlyPreselected(filterConfiguration)

        val models = findAllPageable(filterParameters, 0, currentUser)

        return ListDataDto(filterConfiguration, models)
    }

}
