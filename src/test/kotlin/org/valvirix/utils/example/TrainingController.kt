/*
 * Exposes the generic CRUD endpoints under /trainings for the Training types by handing the four
 * services to GenericController.
 */
package org.valvirix.utils.example

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.controller.GenericController
import org.valvirix.utils.genericCrudl.interfaces.IControllerPermissionService
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * Save and delete require the Trainer role and reads require General, both under the Trainings
 * feature. GenericControllerTest's read-only user, who holds only General, reaches every read
 * endpoint but is refused on save.
 */
@RestController
@RequestMapping("/trainings")
class TrainingController(
    permissionService: IControllerPermissionService,
    entityService: TrainingEntityService,
    modelService: TrainingModelService,
    filterService: TrainingFilterService
) : GenericController<TrainingModel, TrainingEntity>(
    permissionService, entityService, modelService, filterService,
    rolesSave = listOf(Role.Trainer), rolesRead = listOf(Role.General), feature = Feature.Trainings
)
