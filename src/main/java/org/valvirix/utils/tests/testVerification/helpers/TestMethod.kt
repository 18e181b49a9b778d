/*
 * Holds a method name and a flag whose only effect here is to change how toString prints the name.
 */
package org.valvirix.utils.tests.testVerification.helpers

data class TestMethod(var methodName: String, var hasNotTestedAnnotation: Boolean = false) {
    override fun toString(): String {
        if (hasNotTestedAnnotation)
            return "[>>$methodName<<]"
        return "[$methodName]"
    }
}
