/*
 * Abstract JUnit 5 contract test that runs one shared set of CRUD, permission and organisation
 * checks against any RepositoryService implementation. A subclass must call init with its service
 * before the tests run and supply createEntity, compareEntitiesAndThrow and preDelete. Before each
 * test, beforeEach creates a fresh random organisation and a CurrentUser holding the service's
 * required feature and CRUD role. Most tests then persist entities through createEntity, force
 * them to the database with flushAndRefresh, read them back through the service and compare. The
 * *_wrongFeature tests clear the user's features and expect FeatureNotGranted.
 */
package org.valvirix.utils.tests

import javax.persistence.EntityManager
import javax.persistence.PersistenceContext
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.exceptions.FeatureNotGranted
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.RepositoryService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.valvirix.utils.utils.Ids
import org.junit.jupiter.api.Assertions
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Disabled
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.junit.jupiter.SpringExtension
import org.springframework.transaction.annotation.Transactional

/**
 * Spring's test framework rolls back each test method's transaction by default, so entities
 * created in one test are not seen by the next, and the count-based assertions in getCount and
 * saveAll depend on this.
 */
@Transactional
@ExtendWith(SpringExtension::class)
@ActiveProfiles("test")
abstract class RepositoryServiceTest<ENTITY : IscEntity> {
    @Autowired
    protected lateinit var dateConversionService: IDateConversionService

    /**
     * Injected JPA EntityManager, used only by flushAndRefresh to push pending writes and reload
     * entity state.
     */
    @PersistenceContext
    private lateinit var entityManager: EntityManager

    /**
     * Set only through init; every test dereferences it, so a subclass that skips init gets an
     * UninitializedPropertyAccessException from lateinit.
     */
    private lateinit var service: RepositoryService<ENTITY>
    /**
     * When true, deleteById, deleteByIdWithoutOrganisation and deleteById_wrongFeature return at
     * once without asserting anything.
     */
    private var skipDelete: Boolean = false
    /**
     * Extra features and roles passed to CurrentUserFactory for every user made by
     * createCurrentUser, on top of the service's required feature and role.
     */
    private var additionalFeatures: List<Feature> = ArrayList()
    private var additionalRoles: List<Role> = ArrayList()
    /**
     * Switches saveAll's expected count from the number of saved entities (two) to exactly one.
     */
    private var expectAlwaysOnlyOneEntity: Boolean = false

    /**
     * Must be called by the subclass before any test runs, because createCurrentUser, called from
     * beforeEach, already reads service and the additional feature and role lists.
     */
    fun init(
        service: RepositoryService<ENTITY>,
        skipDelete: Boolean = false,
        additionalFeatures: List<Feature> = ArrayList(),
        additionalRoles: List<Role> = ArrayList(),
        expectAlwaysOnlyOneEntity: Boolean = false
    ) {
        this.service = service
        this.skipDelete = skipDelete
        this.additionalFeatures = additionalFeatures
        this.additionalRoles = additionalRoles
        this.expectAlwaysOnlyOneEntity = expectAlwaysOnlyOneEntity
    }

    protected val currentDate: String
        get() = dateConversionService.getCurrentDateString()

    protected val currentMatDate: String
        get() = dateConversionService.getCurrentMatDateString()

    /**
     * Called right before each delete so the subclass can first remove or detach anything that
     * would block deleting the entity.
     */
    abstract fun preDelete(currentUser: CurrentUser, entity: ENTITY)
    /**
     * Expected to persist the entity through the service under the given user: flushAndRefresh
     * needs a managed entity, and save_wrongFeature expects this call itself to throw
     * FeatureNotGranted.
     */
    abstract fun createEntity(currentUser: CurrentUser): ENTITY
    /**
     * Should throw or fail an assertion when the reloaded entity differs from the one created; the
     * base class has no field-level knowledge of ENTITY.
     */
    abstract fun compareEntitiesAndThrow(entity: ENTITY, savedEntity: ENTITY)

    /**
     * Replaced with a new random id before every test, which keeps organisation-scoped queries
     * limited to that test's own entities.
     */
    protected lateinit var organisationId: String
    private lateinit var organisationName: String
    protected lateinit var currentUser: CurrentUser

    protected fun generateNewOrganisationId() {
        organisationId = Ids.getRandomId()
        organisationName = Ids.getRandomId()
    }

    /**
     * Must run after generateNewOrganisationId, since it reads organisationId and
     * organisationName.
     */
    protected fun generateNewCurrentUser(){
        currentUser = createCurrentUser(organisationId, organisationName)
    }

    /**
     * Hook run last in beforeEach, after the organisation and user exist, so a subclass can set up
     * per-test data for that organisation.
     */
    open fun overwriteBeforeTestCall(organisationId:String){}

    @BeforeEach
    fun beforeEach(){
        generateNewOrganisationId()
        generateNewCurrentUser()
        overwriteBeforeTestCall(organisationId)
    }

    /**
     * The user starts with the required feature, so the first check must pass; after clearing, a
     * denial is asserted only when the feature is neither General nor grantFullAccess, because
     * those are expected to pass even with no features; re-adding the feature must pass again.
     */
    @Test
    fun hasFeature() {
        var hasFeature = service.hasFeature(currentUser)
        Assertions.assertTrue(hasFeature)
        currentUser.clearFeatures()
        if (service.getRequiredFeature() != Feature.General) {
            if (!service.getRequiredFeature().grantFullAccess) {
                hasFeature = service.hasFeature(currentUser)
                Assertions.assertFalse(hasFeature)
            }
        }
        currentUser.addFeature(service.getRequiredFeature())
        hasFeature = service.hasFeature(currentUser)
        Assertions.assertTrue(hasFeature)
    }

    @Test
    fun hasRole() {
        // SuperAdmin is added first so the first check passes; the later checks follow the same
        // pattern as hasFeature, using the required CRUD role instead of the feature.
        currentUser.addRole(Role.SuperAdmin)
        var hasRole = service.hasRole(currentUser)
        Assertions.assertTrue(hasRole)
        currentUser.clearRoles()
        if (service.getRequiredCrudRole() != Role.General) {
            if (!service.getRequiredCrudRole().grantFullAccess) {
                hasRole = service.hasRole(currentUser)
                Assertions.assertFalse(hasRole)
            }
        }
        currentUser.addRole(service.getRequiredCrudRole())
        hasRole = service.hasRole(currentUser)
        Assertions.assertTrue(hasRole)
    }

    /**
     * Skipped when the required feature is General, since clearing features cannot then be
     * expected to block access.
     */
    @Test
    fun findAllPageable_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.findAllPageable(currentUser, 0)
        }
    }

    @Test
    fun findAllPageable() {
        // Two entities are created so the lookup by id proves that the list holds each one, not
        // just any row; first throws NoSuchElementException if either id is missing.
        val entity1: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity1)
        val entity2: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity2)
        val entities = service.findAllPageable(currentUser, 0)

        val savedEntity1 = entities.first() { it.id == entity1.id }
        val savedEntity2 = entities.first() { it.id == entity2.id }

        listOf(savedEntity1, savedEntity2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }
        compareEntitiesAndThrow(entity1, savedEntity1)
        compareEntitiesAndThrow(entity2, savedEntity2)
        // Confirms createEntity stamped the user's organisation onto the in-memory entity itself,
        // not just onto the reloaded copy.
        Assertions.assertEquals(entity1.organisationId, currentUser.organisationId)
        Assertions.assertEquals(entity2.organisationId, currentUser.organisationId)
    }

    @Test
    fun findAllById_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            // A random id is enough here, because the feature check is expected to throw before
            // any lookup.
            service.findAllById(listOf(Ids.getRandomId()), currentUser)
        }
    }

    @Test
    fun findAllById() {
        val entity1: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity1)
        val entity2: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity2)
        val entities = service.findAllById(listOf(entity1.id, entity2.id), currentUser)

        val savedEntity1 = entities.first() { it.id == entity1.id }
        val savedEntity2 = entities.first() { it.id == entity2.id }

        listOf(savedEntity1, savedEntity2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }
        compareEntitiesAndThrow(entity1, savedEntity1)
        compareEntitiesAndThrow(entity2, savedEntity2)
        Assertions.assertEquals(entity1.organisationId, currentUser.organisationId)
        Assertions.assertEquals(entity2.organisationId, currentUser.organisationId)
    }

    @Test
    fun findAll_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.findAll(currentUser)
        }
    }

    @Disabled("Failing when executing all tests at once")
    @Test
    private fun findAll_testRoles() {
        currentUser.addRole(service.getRequiredCrudRole())
        val entityOrganisation1: ENTITY = createEntity(currentUser)
        flushAndRefresh(entityOrganisation1)
        val currentUser2 = createCurrentUser(Ids.getRandomId(), Ids.getRandomId())
        currentUser2.removeRole(Role.SuperAdmin)
        val entityOrganisation2: ENTITY = createEntity(currentUser2)
        flushAndRefresh(entityOrganisation2)
        var entities: List<ENTITY>
        if (!currentUser.hasSuperRole()) {
            entities = service.findAll(currentUser)
            val savedEntityOrganisation1 = entities.first() { it.id == entityOrganisation1.id }
            Assertions.assertEquals(savedEntityOrganisation1.organisationId, currentUser.organisationId)
            compareEntitiesAndThrow(entityOrganisation1, savedEntityOrganisation1)
            Assertions.assertTrue(entities.all { it.id != entityOrganisation2.id })
        }
        currentUser2.addRole(Role.SuperAdmin)
        entities = service.findAll(currentUser2)
        val savedEntity1 = entities.first() { it.id == entityOrganisation1.id }
        val savedEntity2 = entities.first() { it.id == entityOrganisation2.id }
        compareEntitiesAndThrow(entityOrganisation1, savedEntity1)
        compareEntitiesAndThrow(entityOrganisation2, savedEntity2)
        Assertions.assertEquals(savedEntity1.organisationId, currentUser.organisationId)
        Assertions.assertEquals(savedEntity2.organisationId, currentUser2.organisationId)
    }

    @Test
    fun findAll() {
        val entity1: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity1)
        val entity2: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity2)
        val entities = service.findAll(currentUser)

        val savedEntity1 = entities.first() { it.id == entity1.id }
        val savedEntity2 = entities.first() { it.id == entity2.id }

        listOf(savedEntity1, savedEntity2).forEach {
            TestFrameworkUtil.checkOrganisation(it, currentUser)
            TestFrameworkUtil.checkTimestampCreated(it)
        }
        compareEntitiesAndThrow(entity1, savedEntity1)
        compareEntitiesAndThrow(entity2, savedEntity2)
        Assertions.assertEquals(entity1.organisationId, currentUser.organisationId)
        Assertions.assertEquals(entity2.organisationId, currentUser.organisationId)
    }

    @Test
    fun findByIdOptional_withoutCurrentUser() {
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        val savedEntityOptional = service.findByIdOptional(entity.id)
        Assertions.assertTrue(savedEntityOptional.isPresent)
        val savedEntity = savedEntityOptional.get()
        compareEntitiesAndThrow(entity, savedEntity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        Assertions.assertEquals(savedEntityOptional.get().organisationId, currentUser.organisationId)
        TestFrameworkUtil.checkOrganisation(entity, currentUser)
        TestFrameworkUtil.checkTimestampCreated(entity)
    }

    @Test
    fun findByIdOptional_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.findByIdOptional(Ids.getRandomId(), currentUser)
        }
    }

    @Test
    fun findByIdOptional() {
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        val savedEntityOptional = service.findByIdOptional(entity.id, currentUser)

        Assertions.assertTrue(savedEntityOptional.isPresent)
        val savedEntity = savedEntityOptional.get()
        compareEntitiesAndThrow(entity, savedEntity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        Assertions.assertEquals(savedEntityOptional.get().organisationId, currentUser.organisationId)
        TestFrameworkUtil.checkOrganisation(savedEntityOptional.get(), currentUser)
        TestFrameworkUtil.checkTimestampCreated(savedEntityOptional.get())
    }

    @Test
    fun findById_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.findById(Ids.getRandomId(), currentUser)
        }
    }

    @Test
    fun findById() {
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        val savedEntity = service.findById(entity.id, currentUser)

        compareEntitiesAndThrow(entity, savedEntity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        Assertions.assertEquals(savedEntity.organisationId, currentUser.organisationId)
        TestFrameworkUtil.checkOrganisation(entity, currentUser)
        TestFrameworkUtil.checkTimestampCreated(entity)
    }

    @Test
    fun deleteById_wrongFeature() {
        // After the expected FeatureNotGranted, the feature is restored and the entity is read
        // back without a user to prove the failed delete left the row in place.
        if (service.getRequiredFeature() == Feature.General || skipDelete) {
            return
        }
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        preDelete(currentUser, entity)
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.deleteById(entity.id, currentUser)
        }
        currentUser.addFeature(service.getRequiredFeature())
        val entityOptional = service.findByIdOptional(entity.id)
        Assertions.assertTrue(entityOptional.isPresent)
    }

    @Test
    fun deleteById() {
        if (skipDelete) {
            return
        }
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        preDelete(currentUser, entity)
        // Success is checked through findAll for the same user, which must no longer return the
        // deleted id.
        service.deleteById(entity.id, currentUser)

        val entities = service.findAll(currentUser)
        Assertions.assertTrue(entities.all { it.id != entity.id })
    }

    @Test
    fun deleteByIdWithoutOrganisation() {
        if (skipDelete) {
            return
        }
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        preDelete(currentUser, entity)
        // Deletes by id alone, without a user; the result is checked the same way as in
        // deleteById.
        service.deleteByIdWithoutOrganisation(entity.id)

        val entities = service.findAll(currentUser)
        Assertions.assertTrue(entities.all { it.id != entity.id })
    }

    @Test
    fun saveAll_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        val entities = listOf(createEntity(currentUser), createEntity(currentUser))
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.saveAll(entities, currentUser)
        }
    }

    @Test
    fun saveAll() {
        // The entities are flushed and refreshed before saveAll, so saveAll is exercised on rows
        // that are already managed. With the fresh organisation and rollback, findAll should
        // return just these two, or exactly one when expectAlwaysOnlyOneEntity is set.
        val entities = listOf(createEntity(currentUser), createEntity(currentUser))
        entities.forEach {
            flushAndRefresh(it)
        }
        service.saveAll(entities, currentUser)

        val savedEntities = service.findAll(currentUser)
        Assertions.assertTrue(savedEntities.all { it.organisationId == currentUser.organisationId })
        if (expectAlwaysOnlyOneEntity) {
            Assertions.assertEquals(1, savedEntities.size)
        } else {
            Assertions.assertEquals(entities.size, savedEntities.size)
        }
    }

    /**
     * Expects the denial from createEntity itself, since the subclass's creation path is what
     * saves through the service.
     */
    @Test
    fun save_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            createEntity(currentUser)
        }
    }

    @Test
    fun save() {
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)
        val savedEntity = service.findById(entity.id, currentUser)

        compareEntitiesAndThrow(entity, savedEntity)
        Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        Assertions.assertEquals(savedEntity.organisationId, currentUser.organisationId)
        TestFrameworkUtil.checkOrganisation(entity, currentUser)
        TestFrameworkUtil.checkTimestampCreated(entity)
        TestFrameworkUtil.checkOrganisation(savedEntity, currentUser)
        TestFrameworkUtil.checkTimestampCreated(savedEntity)
    }

    @Test
    fun getCount_wrongFeature() {
        if (service.getRequiredFeature() == Feature.General) {
            return
        }
        currentUser.clearFeatures()
        Assertions.assertThrows(FeatureNotGranted::class.java) {
            service.getCount(currentUser)
        }
    }

    /**
     * A super-role user may count rows from other organisations, so only count > 0 is checked;
     * otherwise the fresh organisation must hold exactly the one entity created here.
     */
    @Test
    fun getCount() {
        val entity: ENTITY = createEntity(currentUser)
        flushAndRefresh(entity)

        val count = service.getCount(currentUser)
        if (currentUser.hasSuperRole()) {
            Assertions.assertTrue(count > 0)
        } else {
            Assertions.assertEquals(count, 1)
            Assertions.assertEquals(entity.organisationId, currentUser.organisationId)
        }
    }

    /**
     * Starts from CurrentUserFactory with the extra features and roles, then adds the service's
     * required feature and CRUD role, so every user made here passes both checks until a test
     * clears them.
     */
    protected fun createCurrentUser(organisationId: String, organisationName:String = Ids.getRandomId()): CurrentUser {
        val currentUser: CurrentUser = CurrentUserFactory.getCurrentUser(
            organisationId = organisationId,
            additionalFeatures = additionalFeatures,
            additionalRoles = additionalRoles,
            organisationName = organisationName
        )
        currentUser.addFeature(service.getRequiredFeature())
        currentUser.addRole(service.getRequiredCrudRole())
        return currentUser
    }

    /**
     * flush writes pending inserts and updates to the database, and refresh then reloads the
     * entity's state from it, so values set by the database or by the service's persistence layer
     * show up in later comparisons. refresh fails for an entity that this persistence context does
     * not manage.
     */
    protected fun flushAndRefresh(entity: IscEntity) {
        entityManager.flush()
        entityManager.refresh(entity)
    }
}
