/*
 * Uses reflection to check that each Spring service and each IscUtil class under the project
 * package and the utility package has a test class whose test methods cover its public methods.
 * verifyTestClasses must be called first: it stores the settings in the object's fields, which the
 * private helpers read. Each checked class is looked up as a test class named after its simple
 * name plus the suffix, and its method names are compared with that test class's method names.
 * Gaps collect in two shared lists, which are logged and then asserted empty after every class has
 * been checked.
 */
package org.valvirix.utils.tests.testVerification

import java.lang.reflect.Method
import kotlin.reflect.KClass
import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.annotations.IscTest
import org.valvirix.utils.annotations.IscTestReference
import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.annotations.NotTested
import org.valvirix.utils.tests.testVerification.helpers.MissingMethods
import org.valvirix.utils.tests.testVerification.helpers.TestMethod
import org.junit.jupiter.api.Assertions.assertTrue
import org.reflections.Reflections
import org.slf4j.LoggerFactory
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.stereotype.Service

@IscUtil(ignoreForTesting = true)
object TestVerification {

    private val logger = LoggerFactory.getLogger(javaClass)

    private var testPackage = ""
    private var testFileSuffix = ""
    private var projectPackage = ""
    /**
     * A fixed second scan root, searched next to projectPackage for the same two annotations.
     */
    private var iscPackage = "org.valvirix.utils"
    /**
     * Holds simple names of test classes that were looked up and not found, including unresolved
     * IscTestReference targets.
     */
    private val missingTestClasses = mutableListOf<String>()
    private val missingTestMethods = mutableListOf<MissingMethods>()
    private var methodsToIgnore = emptyList<String>()

    fun verifyTestClasses(
        testPackage: String,
        testFileSuffix: String,
        projectPackage: String,
        methodsToIgnore: List<String>
    ) {
        this.testPackage = testPackage
        this.testFileSuffix = testFileSuffix
        this.projectPackage = projectPackage
        this.methodsToIgnore = methodsToIgnore

        // The settings are stored before these checks, and an empty methodsToIgnore also fails the
        // run.
        assertTrue(testPackage.isNotEmpty())
        assertTrue(testFileSuffix.isNotEmpty())
        assertTrue(projectPackage.isNotEmpty())
        assertTrue(methodsToIgnore.isNotEmpty())

        verifyClasses()
    }

    private fun verifyClasses() {
        // Each Reflections result is a Set and Set.plus returns a Set, so a class found by both
        // the Service and IscUtil scans is checked only once.
        Reflections(projectPackage)
            .getTypesAnnotatedWith(Service::class.java)
            .plus(Reflections(projectPackage).getTypesAnnotatedWith(IscUtil::class.java))
            .plus(Reflections(iscPackage).getTypesAnnotatedWith(Service::class.java))
            .plus(Reflections(iscPackage).getTypesAnnotatedWith(IscUtil::class.java))
            .filterNot {
                // A class without IscUtil counts as ignoreForTesting = false, so only
                // IgnoreForTestVerification can exclude it; this object excludes itself through
                // its own IscUtil flag.
                val iscUtilAnnotation: IscUtil? = it.annotations.toList().find { annotation -> annotation is IscUtil } as IscUtil?
                val ignoreForTesting = iscUtilAnnotation?.ignoreForTesting ?: false
                it.isAnnotationPresent(IgnoreForTestVerification::class.java) || ignoreForTesting
            }
            .forEach {
                logger.info("Checking class '${it.name}'")
                verifyTestClasses(getMethods(it), it.name)
            }

        // Reporting runs once after the loop, so a single run lists every gap before the
        // assertions fail.
        printLogs()
        assertResults()
    }

    private fun verifyTestClasses(classMethods: List<Method>, className: String) {
        // For "com.x.FooService" with suffix "Test" this looks for "FooServiceTest"; if none is
        // found the lookup records it, and the method comparison is skipped.
        val testClassMethods =
            getMethodsFromTestClass("${getClassName(className)}$testFileSuffix") ?: return

        getMissingMethods(classMethods, testClassMethods)
            .takeIf(List<TestMethod>::isNotEmpty)
            ?.let {
                missingTestMethods.add(MissingMethods(className, it))
            }
    }

    private fun getMethodsFromTestClass(
        testClassName: String,
        visited: Set<String> = setOf(testClassName)
    ): List<Method>? {
        logger.info("Searching test class '$testClassName'")
        // Only SpringBootTest or IscTest classes under testPackage are candidates, matched by
        // simple name, and the first match wins.
        val matchingTestClass = Reflections(testPackage)
            .getTypesAnnotatedWith(SpringBootTest::class.java)
            .plus(Reflections(testPackage).getTypesAnnotatedWith(IscTest::class.java))
            .firstOrNull { getClassName(it.name) == testClassName }

        // Methods of classes named in IscTestReference are added to the test class's own, so one
        // source class can be covered by several test classes; an unfound reference is also
        // recorded as a missing test class. A class already on the lookup path is not followed
        // again, so test classes that reference each other end the lookup.
        return matchingTestClass
            ?.let { getMethods(it) }
            ?.let { methods ->
                matchingTestClass.annotations
                    .toList()
                    .find { annotation -> annotation is IscTestReference }
                    ?.let { annotation ->
                        val referenceMethods = (annotation as IscTestReference)
                            .referenceClasses
                            .mapNotNull { referenceClass -> loadMethodsFromReferenceClass(referenceClass, visited) }
                            .flatten()

                        methods.plus(referenceMethods)
                    } ?: methods
            }
            ?: run {
                missingTestClasses.add(testClassName)
                null
            }
    }

    private fun loadMethodsFromReferenceClass(
        referenceClass: KClass<*>,
        visited: Set<String>
    ): List<Method>? {
        // The reference class is looked up by its own simple name with no suffix appended;
        // simpleName is null for anonymous classes, which makes the !! throw.
        val referenceTestClassName = getClassName(referenceClass.simpleName!!)
        // Returning an empty list rather than null means a cycle adds no methods and is not
        // recorded as a missing class.
        if (referenceTestClassName in visited) return emptyList()
        return getMethodsFromTestClass(referenceTestClassName, visited + referenceTestClassName)
    }

    private fun getMissingMethods(classMethods: List<Method>, testClassMethods: List<Method>): List<TestMethod> {
        // Both sides are normalised the same way before comparing, and distinct relies on
        // TestMethod equality to collapse overloads.
        val parsedClassMethods = classMethods.map { it.convertMethod() }
            .filter { isValidMethod(it.methodName) }
            .distinct()

        val parsedTestClassMethods = testClassMethods.map { it.convertMethod() }
            .filter { isValidMethod(it.methodName) }
            .distinct()

        // A source method counts as covered when a test method has its exact name or starts with
        // that name plus "_": "save" is covered by "save_returnsId" but not by "saveAll".
        return parsedClassMethods
            .filter { classMethod ->
                parsedTestClassMethods.none { testMethod ->
                    testMethod.isValidMethodName(classMethod)
                }
            }
            .distinct()
    }

    private fun TestMethod.isValidMethodName(referenceMethod: TestMethod): Boolean =
        methodName.startsWith("${referenceMethod.methodName}_") || methodName == referenceMethod.methodName

    /**
     * clazz.methods holds public methods including inherited ones, so the filters below cut that
     * set down.
     */
    private fun getMethods(clazz: Class<*>): List<Method> =
        clazz.methods
            .filterNot { it.isAnnotationPresent(IgnoreForTestVerification::class.java) }
            .filterNot {
                // A public method is kept only if the class itself declares a method of that name,
                // so inherited ones such as hashCode drop out unless overridden.
                clazz.declaredAnnotations.any { annotation -> annotation == IgnoreForTestVerification::class.java } ||
                        clazz.declaredMethods.none { method -> method.name == it.name }
            }
            .filter { isValidMethod(it.name) }
            .filterNot { it.isFieldAccessor() }
            .toList()
            .also { logger.info("Found ${it.size} methods") }

    /**
     * Matching ignores case against the declaring class's fields, so a field "name" excludes
     * getName, setName and getname, but not isName.
     */
    private fun Method.isFieldAccessor(): Boolean {
        return declaringClass
            .declaredFields
            .any { field ->
                "set${field.name}".lowercase() == name.lowercase() ||
                        "get${field.name}".lowercase() == name.lowercase()
            }
    }

    @Suppress("NestedBlockDepth")
    private fun Method.convertMethod(): TestMethod {
        // Combined with the stripping below, a name such as "process$suspendImpl" becomes
        // "process".
        val hasNotTestedAnnotation = annotations.toList().any { it is NotTested }
        // Strips any signature, package prefix and synthetic "$" suffix from the method name
        return TestMethod(
            methodName = name.split("(")
                .first()
                .split(".")
                .last()
                .split("$")
                .first(),
            hasNotTestedAnnotation = hasNotTestedAnnotation
        )
    }

    /**
     * A name is rejected if it ends with any ignore entry, starts with "private" or contains
     * "$default"; with ignore list ["equals"], "equals" is rejected.
     */
    private fun isValidMethod(methodName: String) =
        methodsToIgnore.none(methodName::endsWith) &&
                !methodName.startsWith("private") &&
                !methodName.contains("\$default")

    /**
     * Returns the text after the last dot, and a name without dots is returned unchanged.
     */
    private fun getClassName(className: String) =
        className.split(".").last()

    private fun printLogs() {
        // Each section is logged only when its list has entries, so a clean run logs no error
        // block.
        if (missingTestClasses.isNotEmpty()) {
            logger.error("\n\nMISSING TEST CLASSES")
            missingTestClasses.forEach { logger.error("\t$it") }
        }

        if (missingTestMethods.isNotEmpty()) {
            logger.error("\n\nMISSING TEST METHODS")
            missingTestMethods.forEach { logger.error("\t$it") }
        }
    }

    private fun assertResults() {
        // The assertions carry no message, so the error log above is where the missing names
        // appear.
        assertTrue(missingTestClasses.isEmpty())
        assertTrue(missingTestMethods.isEmpty())
    }
}
