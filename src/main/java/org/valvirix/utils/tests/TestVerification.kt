/*
 * Checks by reflection that service and utility classes have matching test classes, and that those
 * test classes' method names cover the classes' public methods. It fails through JUnit assertions
 * when they do not. verifyTestClasses stores its arguments in fields, then verifyClasses finds the
 * classes to check and pairs each with a test class by simple name plus suffix. Gaps go into the
 * two missing lists. Only after every class is checked are the lists logged and asserted, so one
 * run reports all gaps together.
 */
package org.valvirix.utils.tests

import java.lang.reflect.Method
import java.util.Locale
import kotlin.reflect.KClass
import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.annotations.IscTest
import org.valvirix.utils.annotations.IscTestReference
import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.annotations.NotTested
import org.junit.jupiter.api.Assertions.assertTrue
import org.reflections.Reflections
import org.slf4j.LoggerFactory
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.stereotype.Service

class TestVerification {
    private val logger = LoggerFactory.getLogger(javaClass)
    private var testPackage = ""
    private var testFileSuffix = ""
    private var projectPackage = ""
    private var iscPackage = "org.valvirix.utils"
    /**
     * Filled during the whole run by getMethodsFromTestClass and checkTestClasses, and read only
     * by printLogs and assertResults.
     */
    private var missingTestClasses: MutableList<String> = mutableListOf()
    private var missingTestMethods: MutableList<MissingMethods> = mutableListOf()
    private var methodsToIgnore = listOf<String>()

    /**
     * The fields are set before the checks because the helpers read them instead of taking
     * parameters; an empty argument fails its assertion before any scanning starts.
     */
    fun verifyTestClasses(testPackage: String, testFileSuffix: String, projectPackage: String, methodsToIgnore: List<String>) {
        this.testPackage = testPackage
        this.testFileSuffix = testFileSuffix
        this.projectPackage = projectPackage
        this.methodsToIgnore = methodsToIgnore
        assertTrue(testPackage.isNotEmpty())
        assertTrue(testFileSuffix.isNotEmpty())
        assertTrue(projectPackage.isNotEmpty())
        assertTrue(methodsToIgnore.isNotEmpty())
        verifyClasses()
    }

    private fun verifyClasses() {
        // The sums are sets, so a class found in both packages or carrying both annotations is
        // checked once.
        var annotatedTypes: Set<Class<*>> = Reflections(projectPackage).getTypesAnnotatedWith(Service::class.java)
        annotatedTypes += Reflections(projectPackage).getTypesAnnotatedWith(IscUtil::class.java)
        annotatedTypes += Reflections(iscPackage).getTypesAnnotatedWith(Service::class.java)
        annotatedTypes += Reflections(iscPackage).getTypesAnnotatedWith(IscUtil::class.java)

        annotatedTypes.filter {
            val iscUtilAnno = it.annotations.filterIsInstance<IscUtil>().firstOrNull()
            // A class without IscUtil counts as not ignored; one is skipped when it carries
            // IgnoreForTestVerification or its IscUtil sets ignoreForTesting.
            val ignoreForTesting = if (iscUtilAnno == null) false else iscUtilAnno.ignoreForTesting
            !it.annotations.any { it is IgnoreForTestVerification } &&
                    !ignoreForTesting
        }.forEach {
            logger.info("Checking class '" + it.name + "'")
            val classMethods = getMethods(it)
            checkTestClasses(classMethods, it.name)
        }
        // Logging comes first so every gap is listed before the first failing assertion ends the
        // run.
        printLogs()
        assertResults()
    }

    private fun checkTestClasses(classMethods: List<Method>, className: String) {
        // Only the simple name is kept, so org.acme.FooService with suffix Test is looked up as
        // FooServiceTest.
        val testClassName = getClassName(className) + testFileSuffix
        // Null means no test class was found, which getMethodsFromTestClass has already recorded
        // as missing.
        val testClassMethods = getMethodsFromTestClass(testClassName) ?: return
        val missingMethods = getMissingMethods(classMethods, testClassMethods)
        if (!missingMethods.isEmpty()) {
            missingTestMethods.add(MissingMethods(className, missingMethods))
        }
    }

    private fun getMethodsFromTestClass(testClassName: String, visited: Set<String> = setOf(testClassName)): List<Method>? {
        logger.info("Searching test class '" + testClassName + "'")
        // The test package is rescanned on every call, including each referenced class; only
        // SpringBootTest or IscTest classes qualify, and the first simple-name match wins.
        var testClasses: Set<Class<*>> = Reflections(testPackage).getTypesAnnotatedWith(SpringBootTest::class.java)
        testClasses += Reflections(testPackage).getTypesAnnotatedWith(IscTest::class.java)
        val matchingTestClass = testClasses.firstOrNull { getClassName(it.name) == testClassName }
        if (matchingTestClass == null) {
            missingTestClasses.add(testClassName)
            return null;
        }
        val methods = getMethods(matchingTestClass)
        val testReference = matchingTestClass.annotations.filterIsInstance<IscTestReference>().firstOrNull()
        if (testReference != null) {
            // Each referenced class is resolved by simple name through the same lookup. A
            // referenced class with no matching test class is also recorded as missing and adds no
            // methods. A class already on the lookup path is not followed again.
            val referenceMethods = testReference.referenceClasses
                    .mapNotNull { loadMethodsFromReferenceClass(it, visited) }
                    .flatten()
            return methods + referenceMethods
        }
        return methods;
    }

    private fun loadMethodsFromReferenceClass(referenceClass: KClass<out Any>, visited: Set<String>): List<Method>? {
        // The referenced class's own simple name is used with no suffix appended, so it must name
        // a test class directly.
        val referenceTestClassName = getClassName(referenceClass.simpleName!!)
        // Returning an empty list rather than null ends the cycle and adds no methods.
        if (referenceTestClassName in visited) return emptyList()
        return getMethodsFromTestClass(referenceTestClassName, visited + referenceTestClassName)
    }

    // A class method counts as tested when some test method name starts with its name
    private fun getMissingMethods(classMethods: List<Method>, testClassMethods: List<Method>): List<TestMethod> {
        // A class method marked NotTested is not removed here, so it is still reported when
        // uncovered and only prints differently. A test method saveAllWorks covers both save and
        // saveAll.
        val parsedClassMethods = classMethods.map { convertMethod(it) }.filter { isValidMethod(it.methodName) }.distinct()
        val parsedTestClassMethods = testClassMethods.map { convertMethod(it) }.filter { isValidMethod(it.methodName) }.distinct()
        return parsedClassMethods
                .filter { c ->
                    !parsedTestClassMethods.any { t -> t.methodName.startsWith(c.methodName) }
                }.distinct();
    }

    private fun getMethods(clazz: Class<out Any>): List<Method> {
        // clazz.methods includes inherited public methods, which are kept only when clazz declares
        // a method of the same name, so hashCode counts only if the class overrides it.
        val methods = clazz.methods.filter { method ->
            !method.annotations.any { it is IgnoreForTestVerification } &&
                    clazz.declaredMethods.any { c -> c.name == method.name } &&
                    isValidMethod(method.name) &&
                    !isFieldAccessor(method)
        }
        logger.info("Found " + methods.size + " methods")
        return methods
    }

    private fun isFieldAccessor(method: Method): Boolean {
        // Names are compared case-insensitively against fields of the method's declaring class, so
        // a field name matches getName and setName, while an is prefix is never matched.
        return method.declaringClass.declaredFields
                .any {
                    ("set" + it.name).toLowerCase(Locale.ROOT) == method.name.toLowerCase(Locale.ROOT)
                            || ("get" + it.name).toLowerCase(Locale.ROOT) == method.name.toLowerCase(Locale.ROOT)
                }
    }

    private fun convertMethod(it: Method): TestMethod {
        var hasNotTestedAnnotation = false
        if (it.annotations.any { it is NotTested })
            hasNotTestedAnnotation = true
        // Cutting at the dollar sign turns find$default into find, which distinct then merges with
        // find itself.
        val methodName = it.name
                .split("(").first()
                .split(".").last()
                .split("$").first()
        return TestMethod(methodName, hasNotTestedAnnotation)
    }

    private fun isValidMethod(methodName: String): Boolean {
        // Entries are matched as suffixes, so an entry String drops toString.
        val ignored = methodsToIgnore.any { methodName.endsWith(it) }
        return !ignored && !methodName.startsWith("private")
    }

    private fun getClassName(className: String): String {
        // Nested classes keep their binary form, so a.b.Outer$Inner yields Outer$Inner.
        return className
                .split(".").last()
    }

    private fun printLogs() {
        if (!missingTestClasses.isEmpty()) {
            logger.error("\n\nMISSING TEST CLASSES")
            missingTestClasses.forEach { logger.error("\t" + it) }
        }
        if (!missingTestMethods.isEmpty()) {
            logger.error("\n\nMISSING TEST METHODS")
            missingTestMethods.forEach { logger.error("\t" + it) }
        }
    }

    private fun assertResults() {
        assertTrue(missingTestClasses.isEmpty())
        assertTrue(missingTestMethods.isEmpty())
    }

    inner class MissingMethods {
        var className = ""
        var methods = listOf<TestMethod>()

        constructor(className: String, methods: List<TestMethod>) {
            this.className = className
            this.methods = methods
        }

        override fun toString(): String {
            // Prints like [org.acme.FooService: [[save], [>>load<<]]], with the list rendered
            // through TestMethod.toString.
            return "[" + className + ": " + methods + "]"
        }
    }

    inner class TestMethod {
        constructor(methodName: String, hasNotTestedAnnotation: Boolean = false) {
            this.methodName = methodName
            this.hasNotTestedAnnotation = hasNotTestedAnnotation
        }

        var methodName = ""
        var hasNotTestedAnnotation = false

        // Equal by content, so distinct folds overloads and generated variants of one method.
        override fun equals(other: Any?) =
            other is TestMethod && other.methodName == methodName && other.hasNotTestedAnnotation == hasNotTestedAnnotation

        /**
         * Hashing by name alone stays consistent with equals, since equal instances always share a
         * name.
         */
        override fun hashCode() = methodName.hashCode()

        override fun toString(): String {
            var str = "[" + methodName + "]"
            if (hasNotTestedAnnotation)
                // The arrows flag a NotTested method in the error log.
                str = "[>>" + methodName + "<<]"
            return str
        }
    }
}
