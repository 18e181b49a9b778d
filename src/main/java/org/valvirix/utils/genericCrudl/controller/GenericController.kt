/*
 * Gives a MODEL/ENTITY pair a base REST controller with the same save, delete, hint, filter and
 * lookup endpoints. Each handler runs inside the injected exception handler and checks its lock
 * flag first. It then asks the permission service to resolve the current user from the ID and
 * Authorization headers. Only after that does it pass the request to the entity, model or filter
 * service. Save and delete use rolesSave, reads use rolesRead, and both use one feature. A
 * subclass supplies the services, role lists, feature and lock flags through the constructor.
 */
package org.valvirix.utils.genericCrudl.controller

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.interfaces.IControllerPermissionService
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.EntityService
import org.valvirix.utils.genericCrudl.services.FilterService
import org.valvirix.utils.genericCrudl.services.ModelService
import org.valvirix.utils.genericCrudl.services.exceptionHandler.interfaces.IExceptionHandler
import org.valvirix.utils.models.filter.FilterParameters
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.ResponseEntity
import org.springframework.transaction.annotation.Transactional
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestHeader
import org.springframework.web.bind.annotation.RequestParam

/**
 * The class-level annotation makes each public handler run in a transaction when Spring calls it
 * through its proxy, so the exception handler and the service calls share it. The exceptionHandler
 * field is injected only after construction and must not be used before then. The feature defaults
 * to General, and both locks default to off.
 */
@Transactional
abstract class GenericController<MODEL: Model, ENTITY: IscEntity>(

    /**
     * IControllerPermissionService implementation
     */
    private var userAuthenticationService: IControllerPermissionService,

    /**
     * Service for work with generic entities
     */
    private var entityService: EntityService<MODEL, ENTITY>,

    /**
     * Service for work with generic models
     */
    private var modelService: ModelService<MODEL, ENTITY>,

    /**
     * Service for work with filters
     */
    private var filterService: FilterService<ENTITY>,

    /**
     * Roles for save access
     */
    private var rolesSave: List<Role>,

    /**
     * Roles for read access
     */
    private var rolesRead: List<Role>,

    /**
     * Feature for access
     */
    private var feature: Feature = Feature.General,

    /**
     * Lock save operations
     */
    private var lockSave: Boolean = false,

    /**
     * Lock read operations
     */
    private var lockRead: Boolean = false) {


    /**
     * Service for processing exceptions
     */
    @Autowired
    protected lateinit var exceptionHandler: IExceptionHandler

    /**
     * Save entity
     */
    @PostMapping("/save")
    fun save(@RequestBody model: MODEL,
             @RequestHeader(Headers.ID) userId: String,
             @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // The wrapper receives the lambda's result, which is the value saveEntity returns. Because
        // the lock check runs first, a locked controller rejects a save before the permission
        // service is called.
        return exceptionHandler.executeSaveOperation {
            checkSaveLockAndThrow()
            // The resolved CurrentUser is what the entity service receives. Delete is guarded by
            // the same rolesSave list.
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesSave, feature)
            return@executeSaveOperation entityService.saveEntity(model, currentUser)
        }
    }

    /**
     * Delete entity by id
     */
    @PostMapping("/delete")
    fun delete(@RequestParam id: String,
               @RequestHeader(Headers.ID) userId: String,
               @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // Delete uses executeAnyOperation, not the save wrapper. The lambda's last expression, the
        // result of deleteEntity, is what that wrapper receives.
        return exceptionHandler.executeAnyOperation {
            checkSaveLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesSave, feature)
            entityService.deleteEntity(id, currentUser)
        }
    }

    /**
     * Find hints by parameters
     */
    @PostMapping("/getSearchHints")
    fun getSearchHints(@RequestBody filter: FilterParameters,
                       @RequestHeader(Headers.ID) userId: String,
                       @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // Hints, filters and every other read endpoint are checked against rolesRead.
        return exceptionHandler.executeGetOperation {
            // This read lock covers all nine read endpoints of this class, and each checks it
            // before authenticating.
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            return@executeGetOperation filterService.findAllHints(filter, currentUser)
        }
    }

    /**
     * Get list of filters
     */
    @GetMapping("/getFilters")
    fun getFilters(@RequestHeader(Headers.ID) userId: String,
                   @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // The filter definitions are requested for the user resolved here, so the permission check
        // must succeed before the filter service is reached.
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            return@executeGetOperation filterService.getFilters(currentUser)
        }
    }

    /**
     * Find all entities of type MODEL
     */
    @GetMapping("/findAll")
    fun findAll(@RequestHeader(Headers.ID) userId: String,
                @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // Returns whatever the model service finds for this user, with no page argument.
            return@executeGetOperation modelService.findAll(currentUser)
        }
    }

    /**
     * Find all pageable entities of type MODEL
     */
    @GetMapping("/findAllPageable")
    fun findAllPageable(@RequestParam page: Int,
                        @RequestHeader(Headers.ID) userId: String,
                        @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // page is a required query parameter. A request without it, or with a non-integer value,
        // fails Spring binding before this lambda runs.
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // The named argument selects the findAllPageable call without a filter.
            // findAllPageableByFilter instead passes the FilterParameters body first.
            return@executeGetOperation this.modelService.findAllPageable(page, currentUser = currentUser)
        }
    }

    /**
     * Get list data
     */
    @GetMapping("/getListData")
    fun getListData(@RequestHeader(Headers.ID) userId: String,
                    @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // List data is built by the model service for the resolved user. This controller only
            // guards the call with the read lock and rolesRead.
            return@executeGetOperation this.modelService.getListData(currentUser)
        }
    }

    /**
     * Find all pageable entities of type MODEL by filter
     */
    @PostMapping("/findAllPageableByFilter")
    fun findAllPageableByFilter(@RequestBody filter: FilterParameters,
                                @RequestParam page: Int,
                                @RequestHeader(Headers.ID) userId: String,
                                @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // The body filter and the page query parameter reach the model service unchanged, in
            // that order, followed by the user.
            return@executeGetOperation modelService.findAllPageable(filter, page, currentUser)
        }
    }

    /**
     * Find list of entities by ids
     */
    @GetMapping("/findAllById")
    fun findAllById(@RequestParam ids: List<String>,
                    @RequestHeader(Headers.ID) userId: String,
                    @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        // ids is bound from the query string. Spring can fill the list from repeated ids
        // parameters or from one comma-separated value.
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            return@executeGetOperation modelService.findAllById(ids, currentUser)
        }
    }

    /**
     * Find entity by id
     */
    @GetMapping("/findById")
    fun findById(@RequestParam id: String,
                 @RequestHeader(Headers.ID) userId: String,
                 @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // Looks up one MODEL by its id for the resolved user.
            return@executeGetOperation modelService.findById(id, currentUser)
        }
    }

    /**
     * Find abstract model by id
     */
    @GetMapping("/findAbstractById")
    fun findAbstractById(@RequestParam id: String,
                         @RequestHeader(Headers.ID) userId: String,
                         @RequestHeader(Headers.Authorization) token: String): ResponseEntity<*> {
        return exceptionHandler.executeGetOperation {
            checkReadLockAndThrow()
            val currentUser = userAuthenticationService.isPermitted(userId, token, rolesRead, feature)
            // Takes the same id key as findById, but resolves it through the model service's
            // findAbstractById.
            return@executeGetOperation modelService.findAbstractById(id, currentUser)
        }
    }

    /**
     * Throws a plain Exception when lockSave is set. Nothing in this class changes the flag after
     * construction, so a locked controller refuses every save and delete call.
     */
    private fun checkSaveLockAndThrow() {
        if(lockSave) {
            throw Exception("Save operations locked")
        }
    }

    /**
     * Throws a plain Exception when lockRead is set. Like lockSave, the flag is fixed once the
     * constructor runs.
     */
    private fun checkReadLockAndThrow() {
        if(lockRead) {
            throw Exception("Read operations locked")
        }
    }
}
