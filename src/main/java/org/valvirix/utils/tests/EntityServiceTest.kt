/*
 * Abstract JUnit 5 and Spring test base that runs one shared set of save, delete, feature, role,
 * organisation and timestamp checks against any EntityService. A subclass must call init before
 * the tests run, because beforeEach builds the CurrentUser from the service's required feature and
 * role. It also implements the abstract hooks that build models and entities, prepare data and
 * compare results. Before each test, a fresh random organisation and a user granted that feature
 * and role are created, then overwriteBeforeTestCall runs. Tests write through the service and
 * call flushAndRefresh so that assertions see persisted state, then read back through
 * repositoryService and the optional modelService.
 */
package org.valvirix.utils.tests

import java.util.NoSuchElementException
import java.util.Optional

import javax.persistence.EntityManager
import javax.persistence.PersistenceContext

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.exceptions.FeatureNotGranted
import org.valvirix.utils.exceptions.WrongOrganisation
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.EntityService
import org.valvirix.utils.genericCrudl.services.ModelService
import org.valvirix.utils.genericCrudl.services.RepositoryService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.valvirix.utils.utils.Ids
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.junit.jupiter.SpringExtension
import org.springframework.transaction.annotation.Transactional

/**
 * Each test method runs in a transaction that the Spring test framework rolls back by default, so
 * rows saved in one test are not visible to the next.
 */
@Transactional
@ExtendWith(SpringExtension::class)
@ActiveProfiles("test")
abstract class EntityServiceTest<ENTITY : IscEntity, MODEL : Model> {

    /**
     * Used only by flushAndRefresh.
     */
    @PersistenceContext
    private lateinit var entityManager: EntityManager

    @Autowired
    protected lateinit var dateConversionService: IDateConversionService

    private lateinit var repositoryService: RepositoryService<ENTITY>
    private lateinit var service: EntityService<MODEL, ENTITY>
    /**
     * When null, the read-back and update parts of verifyOrganisationIdSetter and save, and the
     * feature comparison in compareFeatureAndRoleOfServices, are skipped.
     */
    private var modelService: ModelService<MODEL, ENTITY>? = null

    /**
     * When true, all four delete tests return without doing anything.
     */
    private var skipDelete = false
    /**
     * When true, delete expects NotImplementedError and checks that the row remains;
     * delete_notExisting, delete_wrongOrganisation and delete_wrongFeature return early.
     */
    private var deleteNotImplemented = false
    /**
     * When true, verifyOrganisationIdSetter returns early, and the second save in save and
     * save_existing_wrongOrganisation must throw some Exception.
     */
    private var expectExceptionOnUpdate = false

    /**
     * When true, the first save in save and save_existing_wrongOrganisation must throw
     * NotImplementedError, and verifyOrganisationIdSetter returns early.
     */
    private var saveNotImplemented = false
    /**
     * When true, save copies the saved entity's id into the model before comparing ids.
     */
    private var newInstanceOnSaveTest = false

    /**
     * Extra grants passed to CurrentUserFactory on top of the service's required feature and role.
     */
    private var additionalFeatures: List<Feature> = mutableListOf()
    private var additionalRoles: List<Role> = mutableListOf()

    /**
     * Reassigned before every test; delete_wrongOrganisation reads it to restore the user's
     * organisation.
     */
    private lateinit var organisationId: String
    private lateinit var organisationName: String

    protected lateinit var currentUser: CurrentUser

    /**
     * Must run before beforeEach, since createCurrentUser reads the lateinit service. With all
     * defaults, every test runs its full path.
     */
    fun init(
        repositoryService: RepositoryService<ENTITY>,
        entityService: EntityService<MODEL, ENTITY>,
        modelService: ModelService<MODEL, ENTITY>?,
        skipDelete: Boolean = false,
        deleteNotImplemented: Boolean = false,
        expectExceptionOnUpdate: Boolean = false,
        newInstanceOnSaveTest : Boolean = false,
        saveNotImplemented : Boolean = false,
        additionalFeatures: MutableList<Feature> = mutableListOf(),
        additionalRoles: MutableList<Role> = mutableListOf(),
    ) {
        this.repositoryService = repositoryService
        this.service = entityService
        this.modelService = modelService
        this.skipDelete = skipDelete
        this.deleteNotImplemented = deleteNotImplemented
        this.expectExceptionOnUpdate = expectExceptionOnUpdate
        this.saveNotImplemented = saveNotImplemented
        this.additionalFeatures = additionalFeatures
        this.additionalRoles = additionalRoles
        this.newInstanceOnSaveTest = newInstanceOnSaveTest
    }

    protected fun getOrganisationId(): String = organisationId

    protected fun getCurrentDate() = dateConversionService.getCurrentDateString()

    protected fun getCurrentMatDate() = dateConversionService.getCurrentMatDateString()

    /**
     * Generates new organisationId and organsationName
     */
    protected fun generateNewOrganisationId(){
        // Both values are fresh random ids, so each test works in an organisation that no earlier
        // data belongs to.
        organisationId = Ids.getRandomId()
        organisationName = Ids.getRandomId()
    }

    /**
     * Generates new CurrentUser with the organisationId and organisationName attributes
     */
    protected fun generateNewCurrentUser(){
        // Depends on generateNewOrganisationId having set both lateinit fields, and on init having
        // set service.
        currentUser = createCurrentUser(organisationId, organisationName)
    }

    /**
     * Hook for subclasses. It is also called in verifyOrganisationIdSetter after the user is moved
     * to a new organisation, so data needed for that organisation can be prepared.
     */
    open fun overwriteBeforeTestCall(organisationId: String) { }

    @BeforeEach
    fun beforeEach(){
        generateNewOrganisationId()
        generateNewCurrentUser()

        // Runs last, so the hook sees the organisation id that the new user already carries.
        overwriteBeforeTestCall(organisationId)
    }

    /**
     * Test if the organisationId in the model is ignored by set correct organisationId
     */
    @Test
    fun verifyOrganisationIdSetter(){
        if(saveNotImplemented || expectExceptionOnUpdate) return

        val model = createModel(currentUser)
        val entity = service.saveEntity(model, currentUser)
        flushAndRefresh(entity)
        // The test expects saveEntity to leave the user's organisation on the passed model as well
        // as on the entity.
        assertEquals(model.organisationId, currentUser.organisationId)
        assertEquals(entity.organisationId, currentUser.organisationId)

        modelService?.let {
            var savedModel = it.findById(entity.id, currentUser)
            assertEquals(savedModel.organisationId, currentUser.organisationId)

            // save SavedModel -> Change
            val savedEntity = service.saveEntity(savedModel, currentUser)
            flushAndRefresh(savedEntity)
            assertEquals(savedModel.organisationId, currentUser.organisationId)
            assertEquals(savedEntity.organisationId, currentUser.organisationId)
            savedModel = modelService!!.findById(savedEntity.id, currentUser)
            assertEquals(savedModel.organisationId, currentUser.organisationId)

            // Set other organisation id in CurrentUser
            val oldOrganisationId = currentUser.organisationId
            // From here on, the user belongs to a different organisation and is also SuperAdmin,
            // while savedModel still carries the old organisation.
            currentUser.organisationId = Ids.getRandomId()
            overwriteBeforeTestCall(currentUser.organisationId)
            currentUser.addRole(Role.SuperAdmin)

            // try to change other organisation id to SaveModel and save -> No Change
            val updateSavedEntity = service.saveEntity(savedModel, currentUser)
            flushAndRefresh(updateSavedEntity)
            // Even for a SuperAdmin in another organisation, saving an existing record must keep
            // its original organisation; it is not moved.
            assertEquals(updateSavedEntity.organisationId, oldOrganisationId)
            assertNotEquals(updateSavedEntity.organisationId, currentUser.organisationId)
            val updateSavedModel = modelService!!.findById(updateSavedEntity.id, currentUser)
            assertEquals(updateSavedModel.organisationId, oldOrganisationId)
            assertNotEquals(updateSavedModel.organisationId, currentUser.organisationId)
        }
    }

    @Test
    fun hasFeature(){
        // Required feature was added when the current user was created
        var hasFeature = service.hasFeature(currentUser)
        assertTrue(hasFeature)

        // Remove all features
        currentUser.clearFeatures()

        // General Feature is not checked
        if(service.getRequiredFeature() != Feature.General && !service.getRequiredFeature().grantFullAccess){
            hasFeature = service.hasFeature(currentUser)
            assertFalse(hasFeature)
        }

        // add exact Feature
        currentUser.addFeature(service.getRequiredFeature())
        hasFeature = service.hasFeature(currentUser)
        assertTrue(hasFeature)
    }

    @Test
    fun compareFeatureAndRoleOfServices(){
        // Repository and entity service must agree on both role and feature; the model service is
        // checked on feature only.
        val repositoryRole = repositoryService.getRequiredCrudRole()
        val repositoryFeature = repositoryService.getRequiredFeature()

        val serviceRole = service.getRequiredCrudRole()
        val serviceFeature = service.getRequiredFeature()

        assertEquals(repositoryRole, serviceRole)
        assertEquals(repositoryFeature, serviceFeature)

        modelService?.let {
            val modelServiceFeature = it.getRequiredFeature()
            assertEquals(modelServiceFeature, serviceFeature)
        }
    }

    @Test
    fun hasRole(){
        // add SuperAdmin Role
        currentUser.addRole(Role.SuperAdmin)
        // The user has the required CRUD role from createCurrentUser plus SuperAdmin.
        var hasRole = service.hasRole(currentUser)
        assertTrue(hasRole)

        // Remove all roles
        currentUser.clearRoles()

        // General Role is not checked
        if(service.getRequiredCrudRole() != Role.General && !service.getRequiredCrudRole().grantFullAccess){
            hasRole = service.hasRole(currentUser)
            assertFalse(hasRole)
        }

        // add exact role
        currentUser.addRole(service.getRequiredCrudRole())
        hasRole = service.hasRole(currentUser)
        assertTrue(hasRole)
    }

    @Test
    fun save_existing_wrongOrganisation(){
        preSave(currentUser)

        // create
        val model = createModel(currentUser)
        if(saveNotImplemented) {
            assertThrows(NotImplementedError::class.java) { service.saveEntity(model, currentUser) }
            return
        }
        val entity = service.saveEntity(model, currentUser)
        flushAndRefresh(entity)

        // overwrite organisation id
        model.id = entity.id
        // The model now points at the stored row, while the user claims another organisation, so
        // the next save is a cross-organisation update.
        currentUser.organisationId = Ids.getRandomId()

        // save model again with current user
        if (expectExceptionOnUpdate){
            assertThrows(Exception::class.java) { service.saveEntity(model, currentUser) }
        }else if(currentUser.hasSuperRole() || currentUser.hasSuperFeature()){
            service.saveEntity(model, currentUser)
        }else{
            assertThrows(WrongOrganisation::class.java) { service.saveEntity(model, currentUser) }
        }
    }

     @Test
     fun save_wrongFeature(){
         // Returns early when the required feature is General.
         if(service.getRequiredFeature() == Feature.General) return // General Feature is not checked

         val model = createModel(currentUser)

         // The outcome depends only on the user's super role or feature, which comes from the
         // factory and the configured extras.
         if(currentUser.hasSuperRole() || currentUser.hasSuperFeature()){
             service.saveEntity(model, currentUser)
         }else{
             // Clearing every feature removes the required one, so saveEntity must refuse with
             // FeatureNotGranted.
             currentUser.clearFeatures()
             assertThrows(FeatureNotGranted::class.java) { service.saveEntity(model, currentUser) }
         }
    }

    @Test
    fun save(){
         preSave(currentUser)

        // create
        val model = createModel(currentUser)
        if(saveNotImplemented) {
            assertThrows(NotImplementedError::class.java) { service.saveEntity(model, currentUser) }
            return
        }
        var entity = service.saveEntity(model, currentUser)
        flushAndRefresh(entity)
        TestFrameworkUtil.checkOrganisation(entity, currentUser)
        TestFrameworkUtil.checkTimestampCreated(entity)
        // Captured now because the refresh at 287 reloads the entity from the database; the value
        // is restored at 291 before comparing.
        var transientData = entity.transientData

        // compare entity with saved Entity
        if(newInstanceOnSaveTest){
            // For services that save a new instance, the model never receives the generated id, so
            // it is copied here to let the id assertion compare like with like.
            model.id = entity.id
        }

        checkIdsAndOrganisationIdAndThrow(entity, model, currentUser)
        // Runs after the id and organisation check and before the entity is flushed, refreshed and
        // looked up again.
        afterSave(currentUser, entity)

        flushAndRefresh(entity)
        // find entity
        val entityOptional = repositoryService.findByIdOptional(entity.id)
        assertTrue(entityOptional.isPresent)
        entity.transientData = transientData
        compareEntityAndModelAndThrow(entity, model, true, currentUser )

        modelService?.let {
            // Load entity
            val savedModel = modelService!!.findById(entity.id, currentUser)

            // Update entity
            if(expectExceptionOnUpdate){
                // Saving the loaded model again is the update path, which must fail when
                // expectExceptionOnUpdate is set.
                assertThrows(Exception::class.java) { service.saveEntity(savedModel, currentUser) }
            }else{
                val savedEntity = service.saveEntity(savedModel, currentUser)
                // These checks run on the returned entity before any flush, and the modified
                // timestamp must already be set at this point.
                TestFrameworkUtil.checkOrganisation(savedEntity, currentUser)
                TestFrameworkUtil.checkTimestampModified(savedEntity)
                transientData = savedEntity.transientData

                // find and compare
                val savedEntityOptional = repositoryService.findByIdOptional(savedEntity.id)
                assertTrue(savedEntityOptional.isPresent)
                val savedEntityFromDb = savedEntityOptional.get()
                // Reloads persisted state, overwriting any in-memory changes on this instance.
                flushAndRefresh(savedEntityFromDb)
                // The entity read back from the repository carries no transientData, so the value
                // from the update result is copied onto it after the refresh, before comparing.
                savedEntityFromDb.transientData = transientData

                checkIdsAndOrganisationIdAndThrow(savedEntityFromDb, savedModel, currentUser)
                compareEntityAndModelAndThrow(savedEntityFromDb, savedModel, true, currentUser)

                // The entity from the first save must still belong to the user's organisation
                // after the update.
                assertEquals(entity.organisationId, currentUser.organisationId)
                assertEquals(savedEntityFromDb.organisationId, currentUser.organisationId)
            }
        }
    }

    @Test
    fun delete(){
        if(skipDelete) return

        // createEntity must return a managed entity, because flushAndRefresh calls refresh on it,
        // and JPA rejects refresh on an unmanaged instance.
        val entity = createEntity(currentUser)
        flushAndRefresh(entity)
        var entityOptional = repositoryService.findByIdOptional(entity.id)
        assertTrue(entityOptional.isPresent)

        preDelete(currentUser, entity)

        if (deleteNotImplemented){
            // The row must survive a failed delete.
            assertThrows(NotImplementedError::class.java) { service.deleteEntity(entity.id, currentUser) }
            entityOptional = repositoryService.findByIdOptional(entity.id)
            assertTrue(entityOptional.isPresent)
        }else {
            // Flushes any changes made by preDelete before the delete.
            flushAndRefresh(entity)
            service.deleteEntity(entity.id, currentUser)
            entityOptional = repositoryService.findByIdOptional(entity.id)
            assertFalse(entityOptional.isPresent)
        }
    }

    @Test
    fun delete_notExisting(){
        if(skipDelete || deleteNotImplemented) return

        // A random id matches no row, so deleteEntity must throw NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) {service.deleteEntity(Ids.getRandomId(), currentUser)}
    }

    @Test
    fun delete_wrongOrganisation(){
        // The organisation check is meaningful only for users without super grants, who are
        // confined to their own organisation.
        if(currentUser.hasSuperRole() || currentUser.hasSuperFeature()) return
        if(skipDelete || deleteNotImplemented) return

        val entity = createEntity(currentUser)
        flushAndRefresh(entity)
        preDelete(currentUser, entity)

        // Change organisation of current user
        currentUser.organisationId = Ids.getRandomId()

        if(currentUser.hasSuperRole() || currentUser.hasSuperFeature()){
            service.deleteEntity(entity.id, currentUser)

            val entityOptional = repositoryService.findByIdOptional(entity.id)
            assertFalse(entityOptional.isPresent)

        }else {
            // The entity is still owned by the original organisation, so the delete must be
            // refused and the row left in place.
            assertThrows(WrongOrganisation::class.java) { service.deleteEntity(entity.id, currentUser) }

            val entityOptional = repositoryService.findByIdOptional(entity.id)
            assertTrue(entityOptional.isPresent)

            // Change organisationId back
            currentUser.organisationId = organisationId
        }
    }

    @Test
    fun delete_wrongFeature(){
        // Returns early when the required feature is General.
        if(service.getRequiredFeature() == Feature.General) return // General Feature is not checked
        if(skipDelete || deleteNotImplemented) return

        val entity = createEntity(currentUser)
        flushAndRefresh(entity)

        preDelete(currentUser, entity)

        // Remove required feature from CurrentUser
        currentUser.clearFeatures()

        // Without the required feature, the delete must be refused before any row is removed,
        // which the next lines confirm.
        assertThrows(FeatureNotGranted::class.java) { service.deleteEntity(entity.id, currentUser) }

        val entityOptional = repositoryService.findByIdOptional(entity.id)
        assertTrue(entityOptional.isPresent)
    }

    @Test
    fun setTimestamp(){
        val entity = createEntity(currentUser)
        // Both timestamps are zeroed so that any value the service writes shows up as non-zero.
        entity.timestampCreated = 0
        entity.timestampLastModified = 0
        flushAndRefresh(entity)

        // A non-empty Optional marks the entity as already existing, so the update branch runs:
        // the created timestamp stays 0 and only lastModified is set.
        val existingEntity = Optional.of(Ids.getRandomId())
        service.setTimestamp(entity, existingEntity)

        assertEquals(0L, entity.timestampCreated) // Setter ignores changes

        // The window starts one second before this line, so a lastModified stamped up to one
        // second earlier still passes. For example, with stamp 10_000 and this line at 10_400, the
        // range 9_400 to about 10_400 contains it.
        val beforeStart = System.currentTimeMillis() - 1000 // 1 sec ago
        val afterSetTimestamp = System.currentTimeMillis()

        assertTrue(beforeStart <= entity.timestampLastModified &&
                entity.timestampLastModified <= afterSetTimestamp)
    }

    @Test
    fun setTimestamp_NotPresent(){
        val entity = createEntity(currentUser)
        entity.timestampCreated = 0
        entity.timestampLastModified = 0
        flushAndRefresh(entity)

        // An empty Optional marks a new entity: timestampCreated is set and timestampLastModified
        // stays 0. Only presence matters here, as the element type differs from the other test.
        val noEntity = Optional.empty<Boolean>()
        service.setTimestamp(entity, noEntity)

        assertEquals(0L, entity.timestampLastModified) // Setter ignores changes

        val beforeStart = System.currentTimeMillis() - 1000 // 1 sec ago
        val afterSetTimestamp = System.currentTimeMillis()

        assertTrue(beforeStart <= entity.timestampCreated &&
                entity.timestampCreated <= afterSetTimestamp)
    }

    /**
     * Shared id and organisation assertions, used after the create and after the update in save.
     */
    protected fun checkIdsAndOrganisationIdAndThrow(entity : ENTITY, model : MODEL, currentUser: CurrentUser){
        assertTrue(entity.id.isNotEmpty())
        assertEquals(entity.organisationId, currentUser.organisationId)
        assertEquals(entity.id, model.id)
    }

    /**
     * flush writes pending changes, and refresh then reloads the row, so later assertions see what
     * was persisted. The entity must be managed by entityManager.
     */
    protected fun flushAndRefresh(entity : IscEntity){
        entityManager.flush()
        entityManager.refresh(entity)
    }

    abstract fun saveEntityTest()

    abstract fun deleteEntityTest()

    /**
     * Builds an unsaved model for the user; used by the save, organisation and feature tests.
     */
    abstract fun createModel(currentUser: CurrentUser) : MODEL

    /**
     * Must return a managed entity in the user's organisation; used by the delete and timestamp
     * tests.
     */
    abstract fun createEntity(currentUser: CurrentUser) : ENTITY

    /**
     * Every call in this class passes true for auto.
     */
    abstract fun compareEntityAndModelAndThrow(entity: ENTITY, model: MODEL, auto: Boolean, currentUser : CurrentUser)

    /**
     * Called once the entity exists and has been refreshed, just before the delete attempt, in
     * delete, delete_wrongOrganisation and delete_wrongFeature.
     */
    abstract fun preDelete(currentUser: CurrentUser, entity: ENTITY)

    /**
     * Called first in save and save_existing_wrongOrganisation only.
     */
    abstract fun preSave(currentUser: CurrentUser)

    /**
     * Called in save after the first id and organisation check and before the entity is reloaded
     * for comparison.
     */
    abstract fun afterSave(currentUser: CurrentUser, entity: ENTITY)

    protected fun createCurrentUser(organisationId: String, organisationName : String = Ids.getRandomId()): CurrentUser {
        // set feature to required feature of entity service
        val currentUser = CurrentUserFactory.getCurrentUser(organisationId, organisationName, additionalFeatures, additionalRoles)
        // The factory user gets the configured extras; the service's required feature and role are
        // added so that every test starts out authorised.
        currentUser.addFeature(service.getRequiredFeature())
        currentUser.addRole(service.getRequiredCrudRole())

        return currentUser
    }
}
