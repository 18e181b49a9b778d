/*
 * Checks both entry points of the test verifier against the fixture package, capturing standard
 * output to see what they report. Each call must fail with an AssertionFailedError after printing
 * the missing test class and the untested method.
 */
package org.valvirix.utils.tests

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.opentest4j.AssertionFailedError
import org.springframework.boot.test.system.CapturedOutput
import org.springframework.boot.test.system.OutputCaptureExtension

@ExtendWith(OutputCaptureExtension::class)
class TestVerificationTest {
    private val fixture = "org.valvirix.utils.tests.fixture"

    /**
     * The report must name the absent UncheckedFixtureServiceCheck class and list close as
     * untested on CheckedFixtureService, but must not mention open.
     */
    private fun assertReported(output: CapturedOutput) {
        assertTrue(output.out.contains("UncheckedFixtureServiceCheck"))
        assertTrue(output.out.contains("[$fixture.CheckedFixtureService: [[close]]]"))
        assertFalse(output.out.contains("[open]"))
    }

    @Test
    fun verifyTestClasses_reportsMissingClassAndMethod(output: CapturedOutput) {
        assertThrows(AssertionFailedError::class.java) {
            // Arguments: the package to scan, the test class suffix, the test package, and method
            // names to skip such as toString.
            TestVerification().verifyTestClasses(fixture, "Check", fixture, listOf("toString"))
        }
        assertReported(output)
    }

    @Test
    fun verifyTestClasses_newVersionReportsMissingClassAndMethod(output: CapturedOutput) {
        assertThrows(AssertionFailedError::class.java) {
            org.valvirix.utils.tests.testVerification.TestVerification.verifyTestClasses(fixture, "Check", fixture, listOf("toString"))
        }
        assertReported(output)
    }
}
