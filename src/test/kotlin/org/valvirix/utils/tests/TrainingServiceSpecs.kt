/*
 * Provides Training subclasses of the four shared test bases, wiring each to the example
 * application's services through constructor injection. Every subclass hands its services to the
 * base's init method in its init block and creates fixture entities through storeTraining, so all
 * of them share one feature check and save path. Most hook overrides are empty or delegate to
 * DataComparatorUtil, and a few override tests with Training-specific expectations.
 */
package org.valvirix.utils.tests

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.example.TrainingEntityService
import org.valvirix.utils.example.TrainingFilterService
import org.valvirix.utils.example.TrainingModel
import org.valvirix.utils.example.TrainingModelService
import org.valvirix.utils.example.TrainingRepository
import org.valvirix.utils.example.TrainingRepositoryService
import org.valvirix.utils.exceptions.FeatureNotGranted
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.NamedModel
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.FilterParameter
import org.valvirix.utils.models.filter.FilterParameters
import org.valvirix.utils.tests.util.DataComparatorUtil
import org.valvirix.utils.utils.Ids

/*
 * A caller's subclasses of the shipped test bases, on the example's Training entity. Their names
 * keep Surefire from running them; TestFrameworkTest runs them through the JUnit Platform.
 */

/**
 * Stores a training through the example's repository; like the services, it refuses a user
 * without the required feature.
 */
fun storeTraining(repository: TrainingRepository, repositoryService: TrainingRepositoryService, currentUser: CurrentUser): TrainingEntity {
    // Checking the feature before saving makes a user without it get FeatureNotGranted instead of
    // a stored row.
    if (!repositoryService.hasFeature(currentUser)) {
        throw FeatureNotGranted(currentUser, repositoryService.getRequiredFeature())
    }
    return repository.save(TrainingEntity().apply {
        // A random id in the name keeps each training unique, which the name-based filter and hint
        // lookups below rely on.
        name = "Training ${Ids.getRandomId()}"
        // The entity is placed in the calling user's organisation.
        organisationId = currentUser.organisationId
        timestampCreated = System.currentTimeMillis()
    })
}

@SpringBootTest(classes = [ExampleApplication::class])
class TrainingEntityServiceSpec @Autowired constructor(
    private val repository: TrainingRepository,
    private val repositoryService: TrainingRepositoryService,
    entityService: TrainingEntityService,
    modelService: TrainingModelService
) : EntityServiceTest<TrainingEntity, TrainingModel>() {
    init {
        // Passes the injected services to the base's init method as soon as the instance is built,
        // before any test runs.
        init(repositoryService, entityService, modelService)
    }

    /**
     * The base's save and delete checks are replaced with empty bodies for trainings.
     */
    override fun saveEntityTest() {}
    override fun deleteEntityTest() {}
    override fun createModel(currentUser: CurrentUser) = TrainingModel().apply { name = "Yoga" }
    override fun createEntity(currentUser: CurrentUser) = storeTraining(repository, repositoryService, currentUser)
    /**
     * Field comparison is handed to DataComparatorUtil, and the auto flag and user are not used.
     */
    override fun compareEntityAndModelAndThrow(entity: TrainingEntity, model: TrainingModel, auto: Boolean, currentUser: CurrentUser) =
        DataComparatorUtil.compareEntityAndModelAndThrow(entity, model)
    /**
     * The hooks around save and delete need no preparation for a training.
     */
    override fun preDelete(currentUser: CurrentUser, entity: TrainingEntity) {}
    override fun preSave(currentUser: CurrentUser) {}
    override fun afterSave(currentUser: CurrentUser, entity: TrainingEntity) {}
}

@SpringBootTest(classes = [ExampleApplication::class])
class TrainingModelServiceSpec @Autowired constructor(
    private val repository: TrainingRepository,
    private val repositoryService: TrainingRepositoryService,
    private val modelService: TrainingModelService
) : ModelServiceTest<TrainingEntity, TrainingModel>() {
    init {
        init(repositoryService, modelService)
    }

    @Test
    override fun findAllPageable_withFilter() {
        val entity = createEntity(currentUser)
        val filter = FilterParameters(parameterCustoms = listOf(FilterParameter("TrainingEntity", entity.name)))
        assertEquals(listOf(entity.id), modelService.findAllPageable(filter, 0, currentUser).map { it.id })
    }

    override fun createEntity(currentUser: CurrentUser) = storeTraining(repository, repositoryService, currentUser)
    override fun compareEntityAndModelAndThrow(entity: TrainingEntity, model: TrainingModel) =
        DataComparatorUtil.compareEntityAndModelAndThrow(entity, model)
    override fun compareEntityAndAbstractModelAndThrow(entity: TrainingEntity, model: NamedModel) =
        assertEquals(entity.name, model.firstLine.text)
    /**
     * Left empty, so no icon check runs for trainings.
     */
    override fun checkAbstractIcons() {}
}

@SpringBootTest(classes = [ExampleApplication::class])
class TrainingRepositoryServiceSpec @Autowired constructor(
    private val repository: TrainingRepository,
    private val repositoryService: TrainingRepositoryService
) : RepositoryServiceTest<TrainingEntity>() {
    init {
        init(repositoryService)
    }

    override fun preDelete(currentUser: CurrentUser, entity: TrainingEntity) {}
    override fun createEntity(currentUser: CurrentUser) = storeTraining(repository, repositoryService, currentUser)
    override fun compareEntitiesAndThrow(entity: TrainingEntity, savedEntity: TrainingEntity) =
        DataComparatorUtil.compareEntitiesAndThrow(entity, savedEntity)
}

@SpringBootTest(classes = [ExampleApplication::class])
class TrainingFilterServiceSpec @Autowired constructor(
    private val repository: TrainingRepository,
    private val repositoryService: TrainingRepositoryService,
    private val filterService: TrainingFilterService
) : FilterServiceTest<TrainingEntity>() {
    init {
        init(repositoryService, filterService)
    }

    /**
     * Trainings offer a single filter group, named after the entity class.
     */
    override fun createFilters(filters: FilterOptions) = assertEquals(listOf("TrainingEntity"), filters.options.map { it.className })

    override fun findAllHints(entities: List<TrainingEntity>) {
        val name = entities.first().name
        // Searching by the first entity's unique name must give exactly one hint, and single
        // throws otherwise.
        val hints = filterService.findAllHints(FilterParameters(parameterCustoms = listOf(FilterParameter("TrainingEntity", name))), currentUser)
        compareEntityAndSearchHintModelAndThrow(entities.first(), hints.single(), name)
    }

    override fun createEntity(currentUser: CurrentUser) = storeTraining(repository, repositoryService, currentUser)
}
