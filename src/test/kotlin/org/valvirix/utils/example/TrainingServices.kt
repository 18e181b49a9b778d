/*
 * Specialises the generic service base classes for Training. The repository service binds the
 * repository to the Trainer role and the Trainings feature. The filter and model services both
 * depend on it, and the controller receives all three of the others. Hooks that need no extra work
 * are left empty, so saving and deleting do only what the base classes do.
 */
package org.valvirix.utils.example

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.FilterKey
import org.valvirix.utils.enums.I18nKey
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.models.Aspects
import org.valvirix.utils.genericCrudl.services.EntityService
import org.valvirix.utils.genericCrudl.services.FilterService
import org.valvirix.utils.genericCrudl.services.ModelService
import org.valvirix.utils.genericCrudl.services.RepositoryService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.NamedLineModel
import org.valvirix.utils.models.NamedModel
import org.valvirix.utils.models.filter.FilterOption
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.FilterParameters
import org.valvirix.utils.models.filter.KeyOption
import org.valvirix.utils.models.filter.SearchHintModel
import org.springframework.stereotype.Service

/**
 * The role and feature passed here are what the checked repository calls test against the current
 * user.
 */
@Service
class TrainingRepositoryService(repository: TrainingRepository) :
    RepositoryService<TrainingEntity>(repository, Role.Trainer, Feature.Trainings)

@Service
class TrainingEntityService(repositoryService: TrainingRepositoryService) :
    EntityService<TrainingModel, TrainingEntity>(repositoryService, Feature.Trainings, Role.Trainer, TrainingEntity::class.java) {
    /**
     * All five hooks are empty, so a save or delete runs only the base class steps and
     * checkModelAndThrow accepts any model.
     */
    override fun preSave(model: TrainingModel, entity: TrainingEntity, isPresent: Boolean, aspects: Aspects, currentUser: CurrentUser) {}
    override fun afterSave(model: TrainingModel, entity: TrainingEntity, wasPresent: Boolean, aspects: Aspects, currentUser: CurrentUser) {}
    override fun preDelete(entity: TrainingEntity, currentUser: CurrentUser) {}
    override fun afterDelete(entity: TrainingEntity, currentUser: CurrentUser) {}
    override fun checkModelAndThrow(currentUser: CurrentUser, model: TrainingModel) {}
}

@Service
class TrainingFilterService(private val repositoryService: TrainingRepositoryService) :
    FilterService<TrainingEntity>(Feature.Trainings) {
    /**
     * The search terms are the custom values filed under TrainingEntity's class name. Matching is
     * a case-insensitive substring test, so "yo" matches "Yoga". With no terms, any() is false for
     * every training, so no hints are returned.
     */
    override fun createSearchHintModel(filter: FilterParameters, currentUser: CurrentUser): List<SearchHintModel> {
        val names = filter.getAllCustomsByClassName(TrainingEntity::class)
        // This goes through the checked findAll, so hints are subject to the same licence check as
        // other reads.
        return repositoryService.findAll(currentUser)
            .filter { training -> names.any { training.name.contains(it, ignoreCase = true) } }
            .map { SearchHintModel(it.id, it.name) }
    }

    /**
     * Offers one filter group, keyed by the simple name "TrainingEntity", with the Open key
     * preselected.
     */
    override fun getFilterModels(currentUser: CurrentUser) = FilterOptions(
        listOf(FilterOption(TrainingEntity::class.simpleName!!, keys = listOf(KeyOption(FilterKey.Open, true)), i18nKey = I18nKey.Trainings))
    )
}

@Service
class TrainingModelService(repositoryService: TrainingRepositoryService, filterService: TrainingFilterService) :
    ModelService<TrainingModel, TrainingEntity>(repositoryService, filterService, Feature.Trainings, NamedModel::class.java, TrainingModel::class.java) {
    /**
     * Unlike the hints, this match is exact: a model is kept only if its first line equals one of
     * the terms. With no terms, every model on the page is kept.
     */
    override fun findAllPageable(filter: FilterParameters, page: Int, currentUser: CurrentUser): List<NamedModel> {
        val names = filter.getAllCustomsByClassName(TrainingEntity::class)
        return findAllPageable(page, currentUser = currentUser)
            .filter { model -> names.isEmpty() || names.contains(model.firstLine.text) }
    }

    override fun createModel(entity: TrainingEntity, model: TrainingModel, currentUser: CurrentUser) {}

    /**
     * The first line carries the entity's name, which is the text the pageable filter compares
     * against.
     */
    override fun createAbstractModel(entity: TrainingEntity, model: NamedModel, currentUser: CurrentUser) {
        model.firstLine = NamedLineModel(entity.name)
    }

    /**
     * Newest first, by creation time.
     */
    override fun sortByDescending(elements: List<NamedModel>) = elements.sortedByDescending { it.timestampCreated }
}
