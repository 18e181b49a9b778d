/*
 * Groups a class name with its TestMethod entries so both print together.
 */
package org.valvirix.utils.tests.testVerification.helpers

class MissingMethods(
        var className: String,
        var methods: List<TestMethod>
) {
    override fun toString(): String {
        // Example: class Foo with methods a and flagged b prints [Foo: [[a], [>>b<<]]].
        return "[$className: $methods]"
    }
}
