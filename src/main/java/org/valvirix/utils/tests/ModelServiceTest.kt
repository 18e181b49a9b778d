/*
 * Abstract Spring/JUnit 5 base test for one ModelService and its RepositoryService over a single
 * entity type; an extending class supplies both services through init and implements entity
 * creation and entity-to-model comparison. Before each test, beforeEach makes a random
 * organisation, builds a CurrentUser holding the features and CRUD role both services require,
 * then calls the overwriteBeforeTestCall hook. Each positive test creates entities through
 * createEntity, flushes and refreshes them, reads them back through the service and checks
 * organisation, creation timestamp, id and content. The _wrongFeature tests clear the user's
 * features and expect FeatureNotGranted; they return early when the service only requires
 * Feature.General. Because the class is @Transactional, the Spring test framework by default rolls
 * back each test's writes.
 */
package org.valvirix.utils.tests

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.exceptions.FeatureNotGranted
import org.valvirix.utils.exceptions.WrongOrganisation
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.ModelService
import org.valvirix.utils.genericCrudl.services.RepositoryService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.NamedModel
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.valvirix.utils.utils.Ids.getRandomId
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Disabled
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.junit.jupiter.SpringExtension
import org.springframework.transaction.annotation.Transactional
import javax.persistence.EntityManager
import javax.persistence.PersistenceContext

/**
 * The framework evaluates findAll, findById, findAllWithFilter and convertToModel
 * Further tests can be added in an extending class. Please add @Test into the tests.
 * The functions that the test classes must create as abstract to ensure the tests in this framework are executed.
 * They can simply return with no additional functionality.
 *
 * Further you can override complex entity tests into the test classes.
 *
 * IMPORTANT: please use the annotation @Test for all test functions in the superclass and subclass.
 */
@Transactional
@ExtendWith(SpringExtension::class)
@ActiveProfiles("test")
abstract class ModelServiceTest<ENTITY : IscEntity, MODEL : Model> {

    /**
     * Injected, but overrideDateConversionService can replace it; currentDate and currentMatDate
     * read whichever instance is current.
     */
    @Autowired
    protected lateinit var dateConversionService: IDateConversionService
    /**
     * Only flushAndRefresh uses this, to push pending writes and reload entities.
     */
    @PersistenceContext
    private lateinit var entityManager: EntityManager

    /**
     * Set only through init. Reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repositoryService: RepositoryService<ENTITY>
    private lateinit var modelService: ModelService<MODEL, ENTITY>
    /**
     * Extra features and roles handed to CurrentUserFactory on top of its defaults whenever
     * createCurrentUser builds a user. Empty unless init supplies them.
     */
    private var additionalFeatures: List<Feature> = ArrayList()
    private var additionalRoles: List<Role> = ArrayList()

    /**
     * Regenerated before every test, so entities from different tests land in different
     * organisations.
     */
    protected lateinit var organisationId: String
    private lateinit var organisationName: String
    protected lateinit var currentUser: CurrentUser

    /**
     * Custom getters, so each read asks the service again and picks up a replaced
     * dateConversionService.
     */
    protected val currentDate get() = dateConversionService.getCurrentDateString()
    protected val currentMatDate get() = dateConversionService.getCurrentMatDateString()

    /**
     * Must run before beforeEach, because beforeEach calls createCurrentUser, which reads both
     * repositoryService and modelService.
     */
    fun init(repositoryService: RepositoryService<ENTITY>, modelService: ModelService<MODEL, ENTITY>, additionalFeatures: List<Feature> = mutableListOf(), additionalRoles: List<Role> = mutableListOf()) {
        this.repositoryService = repositoryService
        this.modelService = modelService
        this.additionalFeatures = additionalFeatures
        this.additionalRoles = additionalRoles
    }

    /**
     * Affects only later reads of currentDate and currentMatDate.
     */
    fun overrideDateConversionService(dateConversionService: IDateConversionService) {
        this.dateConversionService = dateConversionService
    }

    /**
     * Lasts only for the current test, because beforeEach builds a new user before the next one.
     */
    fun overrideCurrentUser(currentUser: CurrentUser) {
        this.currentUser = currentUser
    }

    /**
     * Both values are fresh random ids, so no earlier test's data shares this organisation.
     */
    protected fun generateNewOrganisationId() {
        organisationId = getRandomId()
        organisationName = getRandomId()
    }

    /**
     * Reads organisationId and organisationName, so generateNewOrganisationId has to run first.
     */
    protected fun generateNewCurrentUser() {
        currentUser = createCurrentUser(organisationId, organisationName)
    }

    /**
     * Empty hook for extending classes to prepare organisation-dependent data. It runs at the end
     * of beforeEach and again when a test switches the user's organisation.
     */
    open fun overwriteBeforeTestCall(organisationId: String) {}

    /**
     * The order matters: organisation, then the user built for it, then the hook that receives the
     * new organisation id.
     */
    @BeforeEach
    fun beforeEach() {
        generateNewOrganisationId()
        generateNewCurrentUser()
        overwriteBeforeTestCall(organisationId)
    }

    @Test
    @Disabled("Takes too long to execute")
    fun pageableFunctionality() {
        // With 7 entries and 3 per page, pages 0, 1 and 2 should return 3, 3 and 1 entries, and
        // page 3 comes back empty and ends the loop, leaving findings at 7.
        val entryCountTotal = 7
        // Prepare all model_storage in the required size
        val entityIds = ArrayList<String>()
        // in case of a super user, delete all model_storage in testdb for the findAll!
        if (currentUser.hasSuperRole()) {
            // A super user's findAll can see rows of other organisations. Clearing the table keeps
            // the size check below limited to the entries created here.
            repositoryService.deleteAll()
        }

        for (pos in 1..entryCountTotal) {
            val entity = createEntity(currentUser)

            entityIds.add(entity.id)
        }

        val allEntries = repositoryService.findAll(currentUser)
        val allEntryIds = allEntries.map {
            it.id
        }
        assertTrue(allEntryIds.containsAll(entityIds))
        // Together with the containsAll check above, this means findAll returned exactly the
        // created entries.
        assertTrue(entryCountTotal >= allEntries.size)

        val entriesPerPage = 3
        var currentPage = 0
        // counts the entries returned over all pages
        var findings = 0
        var pagesLeft = true
        // load all entries through a loop until no entries are returned anymore
        while (pagesLeft) {
            // Page numbering starts at 0. Each returned id must belong to an entry created in this
            // test.
            val page = modelService.findAllPageable(currentPage, entriesPerPage, currentUser)
            findings += page.size
            assertTrue(entityIds.containsAll(page.map {
                it.id
            })) // make sure that all returned ids are from the current list
            currentPage++
            if (page.isEmpty()) {
                pagesLeft = false
            }
        }
        // Every created entry must have come back over the pages, none skipped or dropped.
        assertEquals(entryCountTotal, findings)
    }

    @Test
    fun hasFeature() {
        // The user from createCurrentUser already holds the service's required feature, so this is
        // expected to be true.
        var hasFeature = modelService.hasFeature(currentUser)
        assertTrue(hasFeature)

        // For Feature.General, clearing the features and the negative assertion are skipped.
        if (modelService.getRequiredFeature() != Feature.General) {
            currentUser.clearFeatures()

            hasFeature = modelService.hasFeature(currentUser)
            assertFalse(hasFeature)
        }

        // Adding only the required feature back must be enough to restore access.
        currentUser.addFeature(modelService.getRequiredFeature())

        hasFeature = modelService.hasFeature(currentUser)
        assertTrue(hasFeature)
    }

    @Test
    fun findAll_wrongFeature() {
        // For Feature.General this test returns early and passes without asserting anything.
        if (modelService.getRequiredFeature() == Feature.General) return
        currentUser.clearFeatures()

        assertThrows(FeatureNotGranted::class.java) {
            modelService.findAll(currentUser)
        }
    }

    @Test
    fun findAll() {
        val entity1 = createEntity(currentUser)
        // Flushing writes the entity to the database and refresh reloads it, so the later
        // comparison uses the stored state.
        flushAndRefresh(entity1)
        val entity2 = createEntity(currentUser)
        flushAndRefresh(entity2)

        // The list may hold other entries. first throws NoSuchElementException when a created id
        // is missing, which fails the test.
        val list = modelService.findAll(currentUser)

        val model1 = list.first {
            it.id == entity1.id
        }
        val model2 = list.first {
            it.id == entity2.id
        }

        listOf(model1, model2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }

        TestFrameworkUtil.checkId(model1, entity1)
        compareEntityAndAbstractModelAndThrow(entity1, model1)

        TestFrameworkUtil.checkId(model2, entity2)
        compareEntityAndAbstractModelAndThrow(entity2, model2)
    }

    @Test
    fun findAllById_wrongFeature() {
        if (modelService.getRequiredFeature() == Feature.General) return
        currentUser.clearFeatures()

        assertThrows(FeatureNotGranted::class.java) {
            modelService.findAllById(listOf(getRandomId()), currentUser)
        }
    }

    @Test
    fun findAllById() {
        val entity1 = createEntity(currentUser)
        flushAndRefresh(entity1)
        val entity2 = createEntity(currentUser)
        flushAndRefresh(entity2)

        // Only these two ids are requested, and both must come back with the matching content.
        val list = modelService.findAllById(listOf(entity1.id, entity2.id), currentUser)

        val model1 = list.first {
            it.id == entity1.id
        }
        val model2 = list.first {
            it.id == entity2.id
        }

        listOf(model1, model2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }

        TestFrameworkUtil.checkId(model1, entity1)
        compareEntityAndAbstractModelAndThrow(entity1, model1)

        TestFrameworkUtil.checkId(model2, entity2)
        compareEntityAndAbstractModelAndThrow(entity2, model2)
    }

    @Test
    fun findAllPageable_wrongFeature() {
        if (modelService.getRequiredFeature() == Feature.General) return
        currentUser.clearFeatures()

        assertThrows(FeatureNotGranted::class.java) {
            // Page 0 with the method's default page size.
            modelService.findAllPageable(0, currentUser = currentUser)
        }
    }

    @Test
    fun findAllPageable() {
        val entity1 = createEntity(currentUser)
        flushAndRefresh(entity1)
        val entity2 = createEntity(currentUser)
        flushAndRefresh(entity2)

        // Only page 0 is read, so both new entities must fall within the default page size of this
        // fresh organisation.
        val list = modelService.findAllPageable(0, currentUser = currentUser)

        val model1 = list.first {
            it.id == entity1.id
        }
        val model2 = list.first {
            it.id == entity2.id
        }

        listOf(model1, model2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }

        TestFrameworkUtil.checkId(model1, entity1)
        compareEntityAndAbstractModelAndThrow(entity1, model1)

        TestFrameworkUtil.checkId(model2, entity2)
        compareEntityAndAbstractModelAndThrow(entity2, model2)
    }

    /**
     * Tests the pageable search with a filter; implemented by the extending class.
     */
    abstract fun findAllPageable_withFilter()

    @Test
    fun findById_wrongFeature() {
        if (modelService.getRequiredFeature() == Feature.General) return
        currentUser.clearFeatures()

        assertThrows(FeatureNotGranted::class.java) {
            // The id is random and matches no row, so the test expects the feature check to reject
            // the call rather than a missing-entry error.
            modelService.findById(getRandomId(), currentUser)
        }
    }

    @Test
    fun findById() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        val model = modelService.findById(entity.id, currentUser)

        TestFrameworkUtil.checkOrganisation(model, currentUser)
        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        // This uses the full-model comparison, while findAbstractById is checked with the abstract
        // one.
        compareEntityAndModelAndThrow(entity, model)
    }

    @Test
    fun findAbstractById_wrongFeature() {
        if (modelService.getRequiredFeature() == Feature.General) return
        currentUser.clearFeatures()

        assertThrows(FeatureNotGranted::class.java) {
            modelService.findAbstractById(getRandomId(), currentUser)
        }
    }

    @Test
    fun findAbstractById() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        val model = modelService.findAbstractById(entity.id, currentUser)

        TestFrameworkUtil.checkOrganisation(model, currentUser)
        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        compareEntityAndAbstractModelAndThrow(entity, model)
    }

    @Test
    fun convertToModel_wrongOrganisationButFullAccess() {
        // The role is added before creation, so the entity is stored under the user's original
        // organisation.
        currentUser.addRole(Role.SuperAdmin)
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        // After this line the entity belongs to a different organisation than the user, and only
        // the SuperAdmin role can grant access.
        currentUser.organisationId = getRandomId()
        // The hook gets the new organisation id, so subclass data matches the user's new
        // organisation.
        overwriteBeforeTestCall(currentUser.organisationId)
        val model = modelService.convertToModel(entity, currentUser)

        // No organisation check here, because the model keeps the entity's organisation, which no
        // longer matches the user's.
        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        compareEntityAndModelAndThrow(entity, model)
    }

    @Test
    fun convertToModel_wrongOrganisation() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        currentUser.organisationId = getRandomId()
        // The user may already carry a super role or feature through additionalRoles or
        // additionalFeatures. In that case no exception is expected and the result is not checked.
        if (currentUser.hasSuperRole() || currentUser.hasSuperFeature()) {
            // the current user has all rights and can access the entity
            modelService.convertToModel(entity, currentUser)
        } else {
            assertThrows(WrongOrganisation::class.java) {
                modelService.convertToModel(entity, currentUser)
            }
        }
    }

    @Test
    fun convertToModel() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        val model = modelService.convertToModel(entity, currentUser)

        TestFrameworkUtil.checkOrganisation(model, currentUser)
        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        compareEntityAndModelAndThrow(entity, model)
    }

    @Test
    fun convertToAbstractModel_wrongOrganisationButFullAccess() {
        // Same setup as the matching convertToModel test, but overwriteBeforeTestCall is not
        // called after the organisation changes.
        currentUser.addRole(Role.SuperAdmin)
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        currentUser.organisationId = getRandomId()
        val model = modelService.convertToAbstractModel(entity, currentUser)

        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        compareEntityAndAbstractModelAndThrow(entity, model)
    }

    @Test
    fun convertToAbstractModel_wrongOrganisation() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        currentUser.organisationId = getRandomId()
        if (currentUser.hasSuperRole() || currentUser.hasSuperFeature()) {
            // the current user has all rights and can access the entity
            modelService.convertToAbstractModel(entity, currentUser)
        } else {
            assertThrows(WrongOrganisation::class.java) {
                modelService.convertToAbstractModel(entity, currentUser)
            }
        }
    }

    @Test
    fun convertToAbstractModel() {
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        val model = modelService.convertToAbstractModel(entity, currentUser)

        TestFrameworkUtil.checkOrganisation(model, currentUser)
        TestFrameworkUtil.checkTimestampCreated(model)

        TestFrameworkUtil.checkId(model, entity)
        compareEntityAndAbstractModelAndThrow(entity, model)
    }

    /**
     * The returned entity must be managed by the current persistence context, because callers pass
     * it to flushAndRefresh, and a JPA refresh of an unmanaged entity fails.
     */
    abstract fun createEntity(currentUser: CurrentUser): ENTITY

    /**
     * Check whether the two entities have the same content
     */
    abstract fun compareEntityAndModelAndThrow(entity: ENTITY, model: MODEL)

    /**
     * Check whether the two entities have the same content
     */
    abstract fun compareEntityAndAbstractModelAndThrow(entity: ENTITY, model: NamedModel)

    abstract fun checkAbstractIcons()

    /**
     * The flush must come first. Otherwise refresh would reload the row before pending changes
     * reach the database.
     */
    protected fun flushAndRefresh(entity: IscEntity) {
        entityManager.flush()
        entityManager.refresh(entity)
    }

    /**
     * Grants the features of both services and the repository's CRUD role, so positive tests start
     * from a user holding everything the services require. The organisation name is random unless
     * given.
     */
    protected fun createCurrentUser(organisationId: String, organisationName: String = getRandomId()): CurrentUser {
        val currentUser = CurrentUserFactory.getCurrentUser(organisationId, organisationName, additionalFeatures, additionalRoles)
        currentUser.addFeature(repositoryService.getRequiredFeature())
        currentUser.addFeature(modelService.getRequiredFeature())
        currentUser.addRole(repositoryService.getRequiredCrudRole())
        return currentUser
    }

}
