/*
 * Drives the Training endpoints through MockMvc in the full Spring context, plus standalone
 * controllers built inside the test for the locked and read-only cases. In this setup every
 * signed-in call ends at the licence check and is answered 500 with IscLicenceExpired. The tests
 * therefore check that each endpoint gets that far, and what stops a request earlier: a missing
 * header, a refused token, a lock or a missing role. The exception logger is a shared bean, so it
 * is cleared before each test.
 */
package org.valvirix.utils.genericCrudl

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.context.ApplicationContext
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.content
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import org.springframework.test.web.servlet.setup.MockMvcBuilders
import org.springframework.web.bind.annotation.RequestMapping
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.example.ExampleExceptionLogger
import org.valvirix.utils.example.ExamplePermissionService
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.example.TrainingEntityService
import org.valvirix.utils.example.TrainingFilterService
import org.valvirix.utils.example.TrainingModel
import org.valvirix.utils.example.TrainingModelService
import org.valvirix.utils.exceptions.UnauthorizedException
import org.valvirix.utils.genericCrudl.controller.GenericController
import org.valvirix.utils.genericCrudl.interfaces.IControllerPermissionService

@SpringBootTest(classes = [ExampleApplication::class])
@AutoConfigureMockMvc
class GenericControllerTest {
    @Autowired
    private lateinit var mockMvc: MockMvc

    @Autowired
    private lateinit var exceptionLogger: ExampleExceptionLogger

    @Autowired
    private lateinit var context: ApplicationContext

    /**
     * The filter body sent to the POST read endpoints: the Open key and no custom values.
     */
    private val filterBody = """{"parameterKeys":["Open"],"parameterCustoms":[]}"""

    /**
     * The logger bean lives across tests, so its entries must be cleared before each one for the
     * counts to hold.
     */
    @BeforeEach
    fun clearLog() = exceptionLogger.entries.clear()

    /**
     * Adds the ID and Authorization headers. The default "Bearer valid" passes
     * ExamplePermissionService, which wants "Bearer " followed by at least one character.
     */
    private fun MockHttpServletRequestBuilder.signedIn(token: String = "Bearer valid") =
        header("ID", "user-1").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)

    /**
     * The nine read endpoints with the parameters each needs; findAllById gets two ids.
     */
    private fun readRequests(path: String) = listOf(
        get("$path/findAll"),
        get("$path/findAllPageable").param("page", "0"),
        post("$path/findAllPageableByFilter").param("page", "0").content(filterBody),
        get("$path/findAllById").param("ids", "a", "b"),
        get("$path/findById").param("id", "a"),
        get("$path/findAbstractById").param("id", "a"),
        get("$path/getListData"),
        post("$path/getSearchHints").content(filterBody),
        get("$path/getFilters")
    )

    @Test
    fun everyEndpoint_reachesTheLicenceCheck() {
        val requests = listOf(
            post("/trainings/save").content("""{"name":"Yoga"}"""),
            post("/trainings/delete").param("id", "training-1")
        ) + readRequests("/trainings")
        // The JSON match is strict: the body must be exactly the key with an empty message and
        // internalError false.
        for (request in requests) {
            mockMvc.perform(request.signedIn())
                .andExpect(status().isInternalServerError)
                .andExpect(content().json("""{"i18nKey":"IscLicenceExpired","message":"","internalError":false}""", true))
        }

        // Each refused request is logged exactly once.
        assertEquals(requests.size, exceptionLogger.entries.size)
        val entry = exceptionLogger.entries.first()
        assertEquals(SportsclubExceptionI18nKey.IscLicenceExpired, entry.i18nKey)
        assertEquals("user-1", entry.userId)
        assertEquals(ExamplePermissionService.ORGANISATION_ID, entry.organisationId)
        // The user id comes from the ID header, the organisation from the permission service's
        // constant, and the class name from the service that performs the licence check.
        assertEquals("LicenseValidatorService", entry.className)
    }

    @Test
    fun missingHeaderAndRefusedToken() {
        // Without the ID header the request is answered 400.
        mockMvc.perform(post("/trainings/save").header("Authorization", "Bearer valid")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isBadRequest)

        // "refused" lacks the "Bearer " prefix, so sign-in fails with the Unauthorized key.
        mockMvc.perform(get("/trainings/findAll").signedIn(token = "refused"))
            .andExpect(status().isUnauthorized)
            .andExpect(jsonPath("$.i18nKey").value("Unauthorized"))
        // Neither the 400 nor the 401 is logged.
        assertEquals(emptyList<ExampleExceptionLogger.Entry>(), exceptionLogger.entries)
    }

    /**
     * Not a Spring bean: it fetches the Training services from the context and sets both locks
     * from one flag.
     */
    @RequestMapping("/standalone")
    class StandaloneController(permissionService: IControllerPermissionService, context: ApplicationContext, locked: Boolean) :
        GenericController<TrainingModel, TrainingEntity>(
            permissionService, context.getBean(TrainingEntityService::class.java), context.getBean(TrainingModelService::class.java),
            context.getBean(TrainingFilterService::class.java), listOf(Role.Trainer), listOf(Role.General), Feature.Trainings,
            lockSave = locked, lockRead = locked
        )

    /** A user who holds only the read role: a request for any other role is refused. */
    class ReadOnlyPermissionService : ExamplePermissionService() {
        /**
         * The comparison is against the whole list, so any request whose role list is not exactly
         * [General], including the Trainer list used by save, is refused.
         */
        override fun isPermitted(userId: String, token: String, targetRoles: List<Role>, targetFeatures: List<Feature>) =
            if (targetRoles == listOf(Role.General)) super.isPermitted(userId, token, targetRoles, targetFeatures)
            else throw UnauthorizedException("Role not held")
    }

    private fun standaloneMvc(permissionService: IControllerPermissionService, locked: Boolean): MockMvc {
        val controller = StandaloneController(permissionService, context, locked)
        context.autowireCapableBeanFactory.autowireBean(controller)
        return MockMvcBuilders.standaloneSetup(controller).build()
    }

    @Test
    fun lockedController_answersBeforeSignIn() {
        // The token is refused, yet the answer is the lock message and not 401, so the lock is
        // checked before sign-in.
        val lockedMvc = standaloneMvc(context.getBean(ExamplePermissionService::class.java), locked = true)

        lockedMvc.perform(post("/standalone/save").signedIn(token = "refused").content("""{"name":"Yoga"}"""))
            .andExpect(status().isInternalServerError)
            .andExpect(content().json("""{"i18nKey":"InternalServerError","message":"Save operations locked","internalError":true}""", true))
        lockedMvc.perform(get("/standalone/findAll").signedIn(token = "refused"))
            .andExpect(status().isInternalServerError)
            .andExpect(jsonPath("$.message").value("Read operations locked"))
        // Lock refusals are logged as InternalServerError.
        assertEquals(SportsclubExceptionI18nKey.InternalServerError, exceptionLogger.entries.first().i18nKey)
    }

    @Test
    fun readOnlyUser_passesReadEndpointsOnly() {
        val readOnlyMvc = standaloneMvc(ReadOnlyPermissionService(), locked = false)

        // Save asks for Trainer, which this user lacks, so it is refused with 401.
        readOnlyMvc.perform(post("/standalone/save").signedIn().content("""{"name":"Yoga"}"""))
            .andExpect(status().isUnauthorized)
        // Every read asks for General, passes the role check and reaches the licence check.
        for (request in readRequests("/standalone")) {
            readOnlyMvc.perform(request.signedIn())
                .andExpect(status().isInternalServerError)
                .andExpect(jsonPath("$.i18nKey").value("IscLicenceExpired"))
        }
    }
}
