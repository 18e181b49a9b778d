/*
 * Runs the Training spec classes through the JUnit Platform test kit and checks which of their
 * inherited tests pass. Every failing test must fail with a licence-expired SportsclubException
 * somewhere in its cause chain. So the asserted sets list exactly the tests that finish before
 * that licence error is raised.
 */
package org.valvirix.utils.tests

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.platform.engine.TestExecutionResult
import org.junit.platform.engine.discovery.DiscoverySelectors.selectClass
import org.junit.platform.testkit.engine.EngineTestKit
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.exceptions.SportsclubException

class TestFrameworkTest {
    private fun runAndCheckLicence(specClass: Class<*>): Set<String> {
        // EngineTestKit runs the class inside this test, so its failures are collected as events
        // instead of failing the build.
        val events = EngineTestKit.engine("junit-jupiter").selectors(selectClass(specClass)).execute().testEvents()
        val failures = events.failed().stream().map { it.getPayload(TestExecutionResult::class.java).get().throwable.get() }.toList()
        assertTrue(failures.isNotEmpty())
        for (failure in failures) {
            // The exception may be wrapped, so the cause chain is walked up to the first
            // SportsclubException.
            val cause = generateSequence(failure) { it.cause }.filterIsInstance<SportsclubException>().firstOrNull()
            assertEquals(SportsclubExceptionI18nKey.IscLicenceExpired, cause?.i18nKey, "$specClass: $failure")
        }
        // Display names of method tests end in (), which is removed so they match the plain method
        // names in the sets.
        return events.succeeded().stream().map { it.testDescriptor.displayName.removeSuffix("()") }.toList().toSet()
    }

    @Test
    fun testBases_passInFrontOfTheLicenceAndFailOnlyOnIt() {
        assertEquals(
            setOf("hasFeature", "hasRole", "compareFeatureAndRoleOfServices", "setTimestamp", "setTimestamp_NotPresent"),
            runAndCheckLicence(TrainingEntityServiceSpec::class.java)
        )
        assertEquals(
            setOf("hasFeature", "convertToModel_wrongOrganisation", "convertToAbstractModel_wrongOrganisation"),
            runAndCheckLicence(TrainingModelServiceSpec::class.java)
        )
        assertEquals(
            setOf("hasFeature", "hasRole", "findByIdOptional_withoutCurrentUser", "save_wrongFeature"),
            runAndCheckLicence(TrainingRepositoryServiceSpec::class.java)
        )
        assertEquals(
            setOf("hasFeature", "compareFeatureWithRepositoryServices"),
            runAndCheckLicence(TrainingFilterServiceSpec::class.java)
        )
    }
}
