/*
 * Calls the Training services directly in the Spring context; @Transactional rolls back each
 * test's writes. Every checked call that takes a CurrentUser is refused with the expired licence,
 * so the tests assert that refusal and that stored data stays unchanged. Feature and role queries,
 * timestamps and the repository calls without a user are exercised for real against the database.
 */
package org.valvirix.utils.genericCrudl

import java.util.Optional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.transaction.annotation.Transactional
import org.valvirix.utils.assertLicenceExpired
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.example.TrainingEntityService
import org.valvirix.utils.example.TrainingFilterService
import org.valvirix.utils.example.TrainingModel
import org.valvirix.utils.example.TrainingModelService
import org.valvirix.utils.example.TrainingRepository
import org.valvirix.utils.example.TrainingRepositoryService
import org.valvirix.utils.exceptions.WrongOrganisation
import org.valvirix.utils.features.TrainingsFeatureClass
import org.valvirix.utils.genericCrudl.services.interfaces.ILicenseValidatorService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.filter.FilterParameters
import org.valvirix.utils.services.interfaces.IPermissionService
import org.valvirix.utils.tests.CurrentUserFactory

@SpringBootTest(classes = [ExampleApplication::class])
@Transactional
class GenericServicesTest {
    @Autowired
    private lateinit var repository: TrainingRepository

    @Autowired
    private lateinit var repositoryService: TrainingRepositoryService

    @Autowired
    private lateinit var entityService: TrainingEntityService

    @Autowired
    private lateinit var modelService: TrainingModelService

    @Autowired
    private lateinit var filterService: TrainingFilterService

    @Autowired
    private lateinit var permissionService: IPermissionService

    @Autowired
    private lateinit var licenseValidatorService: ILicenseValidatorService

    /**
     * Holds the Trainings feature and the Trainer role on top of the factory defaults. JUnit
     * builds a new test instance per method, so the SuperAdmin role added in one test does not
     * carry over.
     */
    private val currentUser = CurrentUserFactory.getCurrentUser(
        additionalFeatures = listOf(Feature.Trainings), additionalRoles = listOf(Role.Trainer)
    )

    /**
     * Saves through the repository itself, bypassing the service checks; the organisation defaults
     * to the user's.
     */
    private fun storeTraining(name: String, organisationId: String = currentUser.organisationId) =
        repository.save(TrainingEntity().also { it.name = name; it.organisationId = organisationId })

    @Test
    fun entityService_saveAndDeleteRefusedByLicence() {
        val stored = storeTraining("Yoga")
        assertLicenceExpired { entityService.saveEntity(TrainingModel(), currentUser) }
        assertLicenceExpired { entityService.deleteEntity(stored.id, currentUser) }
        // The refused delete left the row in place.
        assertTrue(repository.findById(stored.id).isPresent)

        // An empty id is expected to complete without throwing, unlike the same call with a real
        // id.
        entityService.deleteEntity("", currentUser)
    }

    @Test
    fun entityService_hasFeatureAndRole() {
        assertTrue(entityService.hasFeature(currentUser))
        assertTrue(entityService.hasRole(currentUser))

        // A default user has neither the Trainings feature nor the Trainer role. Adding SuperAdmin
        // is enough to satisfy hasRole.
        val member = CurrentUserFactory.getCurrentUser()
        assertFalse(entityService.hasFeature(member))
        assertFalse(entityService.hasRole(member))
        member.addRole(Role.SuperAdmin)
        assertTrue(entityService.hasRole(member))
    }

    @Test
    fun entityService_setTimestamp() {
        val updated = TrainingEntity()
        // A present Optional means an update: only timestampLastModified is set.
        entityService.setTimestamp(updated, Optional.of(updated))
        assertTrue(updated.timestampLastModified > 0)
        assertEquals(0, updated.timestampCreated)

        val created = TrainingEntity()
        // An empty Optional means a creation: only timestampCreated is set.
        entityService.setTimestamp(created, Optional.empty<TrainingEntity>())
        assertTrue(created.timestampCreated > 0)
        assertEquals(0, created.timestampLastModified)
    }

    @Test
    fun modelService_refusedByLicence() {
        val stored = storeTraining("Yoga")
        assertLicenceExpired { modelService.findAll(currentUser) }
        assertLicenceExpired { modelService.findAllById(listOf(stored.id), currentUser) }
        assertLicenceExpired { modelService.findAllPageable(0, currentUser = currentUser) }
        assertLicenceExpired { modelService.findAllPageable(FilterParameters(), 0, currentUser) }
        assertLicenceExpired { modelService.findById(stored.id, currentUser) }
        assertLicenceExpired { modelService.findAbstractById(stored.id, currentUser) }
        assertLicenceExpired { modelService.convertToModel(stored, currentUser) }
        assertLicenceExpired { modelService.convertToAbstractModel(stored, currentUser) }
        assertLicenceExpired { modelService.getListData(currentUser) }
        // hasFeature still answers with an expired licence, so it does not pass through the
        // licence check.
        assertTrue(modelService.hasFeature(currentUser))
        assertFalse(modelService.hasFeature(CurrentUserFactory.getCurrentUser()))
    }

    @Test
    fun modelService_organisationCheckedBeforeLicence() {
        val foreign = storeTraining("Yoga", organisationId = "other-organisation")
        // The organisation is checked before the licence: a foreign row gives WrongOrganisation,
        // not the licence error.
        assertThrows(WrongOrganisation::class.java) { modelService.convertToModel(foreign, currentUser) }

        // SuperAdmin passes the organisation check, so the same call now reaches the licence
        // check.
        currentUser.addRole(Role.SuperAdmin)
        assertLicenceExpired { modelService.convertToModel(foreign, currentUser) }
    }

    @Test
    fun repositoryService_checkedCallsRefusedByLicence() {
        val stored = storeTraining("Yoga")
        assertLicenceExpired { repositoryService.findAll(currentUser) }
        assertLicenceExpired { repositoryService.findAllPageable(currentUser, 0) }
        assertLicenceExpired { repositoryService.findAllById(listOf(stored.id), currentUser) }
        assertLicenceExpired { repositoryService.findByIdOptional(stored.id, currentUser) }
        assertLicenceExpired { repositoryService.findById(stored.id, currentUser) }
        assertLicenceExpired { repositoryService.save(stored, currentUser) }
        assertLicenceExpired { repositoryService.saveAll(listOf(stored), currentUser) }
        assertLicenceExpired { repositoryService.deleteById(stored.id, currentUser) }
        assertLicenceExpired { repositoryService.getCount(currentUser) }
        // The overload without a user reads the row without any check.
        assertTrue(repositoryService.findByIdOptional(stored.id).isPresent)
    }

    @Test
    fun repositoryService_uncheckedCallsWorkOnTheDatabase() {
        val first = storeTraining("Yoga")
        val second = storeTraining("Pilates")
        assertEquals("Yoga", repositoryService.findByIdOptional(first.id).get().name)
        assertFalse(repositoryService.findByIdOptional("missing").isPresent)

        // Only the given id is removed; the second row remains.
        repositoryService.deleteByIdWithoutOrganisation(first.id)
        assertFalse(repository.findById(first.id).isPresent)
        assertTrue(repository.findById(second.id).isPresent)

        repositoryService.deleteAll()
        // deleteAll empties the table; the transaction restores it after the test.
        assertEquals(0, repository.count())
    }

    @Test
    fun filterService_refusedByLicence() {
        assertLicenceExpired { filterService.findAllHints(FilterParameters(), currentUser) }
        assertLicenceExpired { filterService.getFilters(currentUser) }
        assertTrue(filterService.hasFeature(currentUser))
        assertFalse(filterService.hasFeature(CurrentUserFactory.getCurrentUser()))
    }

    /**
     * Wraps checkFeatureAndThrow in a public method so the test can call it on a feature class.
     */
    class TrainingsFeature(service: IPermissionService) : TrainingsFeatureClass(service) {
        fun check(currentUser: CurrentUser) = checkFeatureAndThrow(currentUser)
    }

    @Test
    fun permissionChecks_refusedByLicence() {
        // The generic permission checks and the validator itself all end in the licence error for
        // this user.
        assertLicenceExpired { permissionService.checkFeatureAndThrow(currentUser, Feature.General) }
        assertLicenceExpired { permissionService.checkRoleAndThrow(currentUser, Role.General) }
        assertLicenceExpired { licenseValidatorService.checkIfValidAndThrow(currentUser) }

        val feature = TrainingsFeature(permissionService)
        assertLicenceExpired { feature.check(currentUser) }
        assertTrue(feature.hasFeature(currentUser))
        assertFalse(feature.hasFeature(CurrentUserFactory.getCurrentUser()))
    }
}
