/*
 * Base for the search-hint and filter-option endpoints of one entity type, guarded by a single
 * required feature. Each public method logs at trace level, enforces the feature through the
 * injected permission service, and then delegates to the subclass's abstract builder, so
 * createSearchHintModel and getFilterModels are only reached after the feature check. There is no
 * role check here, unlike the entity service.
 */
package org.valvirix.utils.genericCrudl.services

import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.FilterParameters
import org.valvirix.utils.models.filter.SearchHintModel
import org.valvirix.utils.serialization.JsonSerialization
import org.valvirix.utils.services.interfaces.IPermissionService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired

abstract class FilterService<ENTITY : IscEntity>(
    private var feature: Feature = Feature.General,
) : JsonSerialization() {
    @Autowired
    protected lateinit var permissionService: IPermissionService

    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    fun getRequiredFeature(): Feature = feature

    fun checkFeatureAndThrow(currentUser: CurrentUser) {
        permissionService.checkFeatureAndThrow(currentUser, getRequiredFeature())
    }

    /**
     * Non-throwing variant that reads the feature flag from the user itself instead of asking the
     * permission service.
     */
    fun hasFeature(currentUser: CurrentUser): Boolean = currentUser.hasFeature(getRequiredFeature())

    @IgnoreForTestVerification
    protected abstract fun createSearchHintModel(filter: FilterParameters, currentUser: CurrentUser): List<SearchHintModel>

    @IgnoreForTestVerification
    protected abstract fun getFilterModels(currentUser: CurrentUser): FilterOptions

    /**
     * The filter is passed through unchanged; the returned list is exactly what the subclass
     * builds.
     */
    fun findAllHints(filter: FilterParameters, currentUser: CurrentUser): List<SearchHintModel> {
        logger.trace("Request all hints by user ID '${currentUser.userId}' with filter '$filter'")
        checkFeatureAndThrow(currentUser)

        return createSearchHintModel(filter, currentUser)
    }

    fun getFilters(currentUser: CurrentUser): FilterOptions {
        logger.trace("Request filters by user ID '${currentUser.userId}'")
        checkFeatureAndThrow(currentUser)

        return getFilterModels(currentUser)
    }
}
