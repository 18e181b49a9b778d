package org.valvirix.utils.tests

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.FilterService
import org.valvirix.utils.genericCrudl.services.RepositoryService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.SearchHintModel
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.valvirix.utils.utils.Ids
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.junit.jupiter.SpringExtension
import org.springframework.transaction.annotation.Transactional
import javax.persistence.EntityManager
import javax.persistence.PersistenceContext

/**
 * Abstract JUnit base for filter-service tests; subclasses must call init before any test runs, or
 * the lateinit services throw when first read.
 */
@Transactional
@ActiveProfiles("test")
@ExtendWith(SpringExtension::class)
abstract class FilterServiceTest<ENTITY : IscEntity> {

    //##############################
    //# Initial configuration
    //##############################
    protected lateinit var currentUser: CurrentUser

    @Autowired
    protected lateinit var dateConversionService: IDateConversionService

    @PersistenceContext
    private lateinit var entityManager: EntityManager

    /**
     * Set only through init; the tests and createCurrentUser read these, so init has to run before
     * beforeEach uses them.
     */
    private lateinit var repositoryService: RepositoryService<ENTITY>
    private lateinit var filterService: FilterService<ENTITY>

    // By default, we test by just creating two instances.
    private var instancesToCreate = 2

    // If we test any required additionals features, they will be here
    private var additionalFeatures: List<Feature> = mutableListOf()

    //If we test any required additionals roles, they will be here
    private var additionalRoles: List<Role> = mutableListOf()

    //Initial configuration
    private lateinit var organisationId: String
    private lateinit var organisationName: String

    /**
     * Stores:
     * @param repositoryService: The service managing all operations for your given entity
     * @param filterService: The service managing all operations for your given entity filter
     * @param instancesToCreate: Instances that will be create and tested for created entities
     * @param additionalFeatures: If the entity you're trying to test also has additional features this where you
     * should pass them.
     * @param additionalRoles: If the entity you're trying to test also has additional roles this where you
     * should pass them.
     */
    fun init(
        repositoryService: RepositoryService<ENTITY>,
        filterService: FilterService<ENTITY>,
        instancesToCreate: Int = 2,
        additionalFeatures: List<Feature> = mutableListOf(),
        additionalRoles: List<Role> = mutableListOf()
    ) {
        this.repositoryService = repositoryService
        this.filterService = filterService
        this.instancesToCreate = instancesToCreate
        this.additionalFeatures = additionalFeatures
        this.additionalRoles = additionalRoles
    }


    //##############################
    //# Helper methods for testing
    //##############################

    /**
     * Will add a new organisationId, this should be done before creating new entities.
     * If a new entity needs to be created without refreshing an organisationId (Thus having
     * the same organisationId for both entities, call createCurrentUser.
     */
    protected fun generateNewOrganisationId() {
        organisationId = Ids.getRandomId()
        organisationName = Ids.getRandomId()
    }

    /**
     * Use this method to generate the current user before creation instead of calling createCurrentUser
     */
    protected fun generateNewCurrentUser() {
        currentUser = createCurrentUser(organisationId, organisationName)
    }

    /**
     * Runs before every test, so each test gets its own organisation id and current user built
     * from the services passed to init.
     */
    @BeforeEach
    fun beforeEach() {
        generateNewOrganisationId()
        generateNewCurrentUser()
    }

    //##############################
    //# Testing interface
    //##############################

    @Test
    fun compareFeatureWithRepositoryServices() {
        val repositoryFeature = repositoryService.getRequiredFeature()
        val filterServiceFeature = filterService.getRequiredFeature()

        assertEquals(repositoryFeature, filterServiceFeature)
    }

    /**
     * Creates a test for createFilters, this should always be done based on the current user.
     */
    abstract fun createFilters(filters: FilterOptions)

    /**
     * Given the created entities, find a couple of hints related to different models
     */
    abstract fun findAllHints(entities: List<ENTITY>)

    @Test
    fun createFiltersTest() {
        val filters = filterService.getFilters(currentUser)
        createFilters(filters)
    }

    /**
     * Creates one entity for the given current user.
     */
    abstract fun createEntity(currentUser: CurrentUser): ENTITY

    /**
     * Test the find all hints method.
     */
    @Test
    fun findAllHintsTest() {
        // With instancesToCreate at 2, this creates two entities, all owned by the same current
        // user and organisation.
        val entities = (1..instancesToCreate).map { createEntity(currentUser) }
        // Entities are flushed and refreshed before hints are checked, so the assertions see
        // database state rather than in-memory objects.
        entities.forEach { flushAndRefresh(it) }

        findAllHints(entities)
    }

    protected val currentDate: String
        get() = dateConversionService.getCurrentDateString()

    protected val currentMatDate: String
        get() = dateConversionService.getCurrentMatDateString()

    /**
     * Empty-value checks run before the equality checks, so an empty id or name fails even when
     * both sides are empty.
     */
    protected fun compareEntityAndSearchHintModelAndThrow(entity: ENTITY, model: SearchHintModel,
                                                          nameReference: String) {
        assertTrue(model.id.isNotEmpty())
        assertTrue(model.name.isNotEmpty())
        assertEquals(entity.id, model.id)
        assertEquals(nameReference, model.name)
    }

    /**
     * Test to ensure that the current user has the required feature, and that it is reported missing once the
     * features are cleared.
     */
    @Test
    fun hasFeature() {
        // createCurrentUser always adds the repository's required feature, so this first check
        // relies on the repository and filter service requiring the same feature.
        var hasFeature = filterService.hasFeature(currentUser)

        assertTrue(hasFeature)

        // Clearing features cannot make a General feature requirement fail, so the missing-feature
        // assertion is skipped for General.
        if (filterService.getRequiredFeature() != Feature.General) {
            currentUser.clearFeatures()

            hasFeature = filterService.hasFeature(currentUser)

            assertFalse(hasFeature)
        }

        // Re-adds the required feature after the clear so the final check proves hasFeature turns
        // true again.
        currentUser.addFeature(filterService.getRequiredFeature())

        hasFeature = filterService.hasFeature(currentUser)
        assertTrue(hasFeature)
    }

    /**
     * Helper method, useful for when we want to refresh the state of our entity in the database.
     */
    protected fun flushAndRefresh(entity: IscEntity) {
        // Flush writes pending changes before refresh reloads the entity, so database-generated
        // values are read back.
        entityManager.flush()
        entityManager.refresh(entity)
    }

    /**
     * Extra features and roles from init are applied first, then the repository's required feature
     * and CRUD role, so the user can always reach the tested entity.
     */
    protected fun createCurrentUser(
        organisationId: String,
        organisationName: String = Ids.getRandomId()
    ): CurrentUser {
        val currentUser = CurrentUserFactory.getCurrentUser(
            organisationId,
            organisationName,
            additionalFeatures,
            additionalRoles
        )

        currentUser.addFeature(repositoryService.getRequiredFeature())
        currentUser.addRole(repositoryService.getRequiredCrudRole())

        return currentUser
    }
}
