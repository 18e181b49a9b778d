/*
 * Generates one TypeScript source file per class annotated with GenerateTsModel, using reflection
 * to read each class's fields or enum constants. generate empties the output directory, collects
 * the annotated classes, and then for each one builds a body, derives a path and writes the file.
 * Each body comes from fixed templates in getFileBody whose {{...}} placeholders are filled by
 * plain string replacement. Enums become TypeScript enums. Other classes become TypeScript classes
 * with typed, default-initialised members and imports of sibling model files.
 */
package org.valvirix.utils.tests

import java.io.File
import java.lang.reflect.Field
import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.IgnoreForTsModel
import org.valvirix.utils.genericCrudl.models.AbstractModel
import org.valvirix.utils.genericCrudl.models.IscModel
import org.reflections.Reflections
import org.slf4j.LoggerFactory

class TypescriptModelGenerator {

    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * Runs its steps strictly in order: clear, scan, then write. The target directory must already
     * exist, because saveFile creates files without creating parent directories.
     */
    fun generate(pathToTypescriptModels: String, packageName: String, subPackages: List<String>, excludeDefaultDtos: Boolean = false) {

        logger.info("Deleting all models")
        // listFiles returns null when the path is not an existing directory, so nothing is deleted
        // then. Only plain files and empty subdirectories are removed.
        File(pathToTypescriptModels).listFiles()?.forEach {
            it.delete()
        }

        logger.info("Retrieve classes by annotation")
        val reflections = Reflections(packageName)
        // Copied into a mutable list so that the default classes can be appended below.
        val classes = reflections.getTypesAnnotatedWith(GenerateTsModel::class.java).toMutableList()

        // Annotated classes under org.valvirix.utils are added unless excluded. If packageName lies
        // inside org.valvirix.utils, the same class appears twice and its file is simply written twice.
        if (!excludeDefaultDtos) {
            val defaultDtoReflections = Reflections("org.valvirix.utils")
            val defaultClasses = defaultDtoReflections.getTypesAnnotatedWith(GenerateTsModel::class.java)
            classes.addAll(defaultClasses)
        }

        classes.forEach { annotatedClass ->
            // Build body
            logger.info("Build body for class '${annotatedClass.simpleName}'")
            val body = getBody(annotatedClass, packageName, subPackages)

            // Get path
            logger.info("Build full path for class '${annotatedClass.simpleName}' with body '$body'")
            // The file name uses only the simple class name. Two classes with the same simple name
            // in different packages share one file, and the later one overwrites the earlier.
            val fullPath = getFullPath(annotatedClass, pathToTypescriptModels)

            // Overwrite file
            logger.info("Save model for class '${annotatedClass.simpleName}' to '$fullPath'")
            saveFile(body, fullPath)
        }
    }

    private fun getFullPath(annotatedClass: Class<*>, pathToTypescriptModels: String): String {
        return "$pathToTypescriptModels/${annotatedClass.simpleName}.ts"
    }

    private fun getBody(annotatedClass: Class<*>, packageName: String, subPackages: List<String>): String {
        return if (annotatedClass.isEnum) {
            buildEnumClassBody(annotatedClass)
        } else {
            buildMemberClassBody(annotatedClass, packageName, subPackages)
        }
    }

    private fun buildMemberClassBody(annotatedClass: Class<*>, packageName: String, subPackages: List<String>): String {
        // declaredFields holds only the class's own fields. Inherited fields come in only through
        // the single superclass step below.
        var declaredFields = annotatedClass.declaredFields.toMutableList()

        if (isIscModel(annotatedClass))
            // Only the direct superclass's declared fields are added, and only when it is exactly
            // IscModel or AbstractModel.
            declaredFields.addAll(getIscModel(annotatedClass).declaredFields)

        // Imports are collected from all declared fields, before the ignored ones are filtered out
        val imports = buildImports(declaredFields, packageName, subPackages)

        // Drops the static Companion field and any field carrying IgnoreForTsModel, so neither
        // appears as a TypeScript member.
        declaredFields =
            declaredFields.filter { field -> field.name != "Companion" && field.annotations.none { annotation -> annotation is IgnoreForTsModel } }
                .toMutableList()
        // Also drops any field whose name contains the cachedSerializer delegate marker.
        declaredFields = declaredFields.filter { field -> !field.name.contains("\$cachedSerializer\$delegate") }
            .toMutableList()

        val fieldBody = getFileBody(FileEnum.MemberField)
        // Each field becomes one template line, and the lines are joined with CRLF. The type is
        // resolved before the default value, which depends on it.
        val fields = declaredFields.joinToString("\r\n") {
            val memberField = buildMemberField(it, packageName, subPackages)
            fieldBody.replace("{{Name}}", memberField.name)
                .replace("{{Type}}", memberField.type)
                .replace("{{DefaultValue}}", memberField.defaultValue)
        }

        // Placeholders are replaced in order. If no imports are found, the file starts with an
        // empty line.
        return getFileBody(FileEnum.MemberClass).replace("{{Imports}}", imports)
            .replace("{{ClassName}}", annotatedClass.simpleName).replace("{{Fields}}", fields)
    }

    private fun buildEnumClassBody(annotatedClass: Class<*>): String {
        val fieldBody = getFileBody(FileEnum.EnumField)
        // isEnumConstant keeps only the constants and skips the other static fields of the enum.
        // Constants A and B yield two lines, "A," and "B,", each indented by four spaces, with no
        // initialisers.
        val fields = annotatedClass.declaredFields.filter { field -> field.isEnumConstant }
            .joinToString("\r\n") { fieldBody.replace("{{Name}}", it.name) }

        return getFileBody(FileEnum.EnumClass).replace("{{ClassName}}", annotatedClass.simpleName)
            .replace("{{Fields}}", fields)
    }

    private fun buildImports(fields: MutableList<Field>, packageName: String, subPackages: List<String>): String {
        // The type-name prefix test has no trailing dot, unlike the one in
        // convertDataTypeAsString. Generic types starting with java.lang.Object are never
        // imported.
        val relatedFields = fields.filter { field ->
            (field.type.name.startsWith(packageName)
                    || field.genericType.typeName.startsWith("org.valvirix.utils.models.")
                    || field.genericType.typeName.startsWith("org.valvirix.utils.enums.")
                    || matchesList(field.genericType.typeName, packageName, subPackages))
                    && field.name != "Companion"
                    && !field.genericType.typeName.startsWith("java.lang.Object")
        }

        // The import name is the text after the last dot with one closing bracket removed. For
        // example, "java.util.List<? extends p.models.Item>" gives "Item". distinct lets a type
        // used by several fields be imported once.
        val imports = relatedFields.map { field ->
            field.genericType.typeName.split(".").last().removeSuffix(">")
        }.distinct()

        val importBody = getFileBody(FileEnum.ImportLine)

        return imports.joinToString("\r\n") { className -> importBody.replace("{{ClassName}}", className) }
    }

    private fun isIscModel(annotatedClass: Class<*>): Boolean {
        // The superclass name is compared with the exact qualified names. A superclass written
        // with type arguments has a longer type name and does not match.
        return annotatedClass.annotatedSuperclass.type.typeName == IscModel::class.qualifiedName || annotatedClass.annotatedSuperclass.type.typeName == AbstractModel::class.qualifiedName
    }

    private fun getIscModel(annotatedClass: Class<*>): Class<*> {
        // Called only after isIscModel has returned true, so the throwing branch is not reached
        // from buildMemberClassBody.
        return when (annotatedClass.annotatedSuperclass.type.typeName) {
            IscModel::class.qualifiedName -> IscModel::class.java
            AbstractModel::class.qualifiedName -> AbstractModel::class.java
            else -> throw Exception("Unsupported ISC model '${annotatedClass.annotatedSuperclass.type.typeName}'")
        }
    }

    private fun convertDataTypeAsString(field: Field, packageName: String, subPackages: List<String>): String {
        // Dispatches on the raw class name of the field, so primitives and their boxed types map
        // to the same TypeScript type.
        return when (field.type.name) {
            "char" -> "string"
            "double" -> "number"
            "java.lang.Double" -> "number"
            "int" -> "number"
            "java.lang.Integer" -> "number"
            "float" -> "number"
            "java.lang.Float" -> "number"
            "long" -> "number"
            "java.lang.Long" -> "number"
            "boolean" -> "boolean"
            "bool" -> "boolean"
            "java.lang.Boolean" -> "boolean"
            "java.lang.String" -> "string"
            "string" -> "string"
            "java.lang.Object" -> "any"
            List::class.java.name -> {
                // Lists are distinguished by their full generic type name. Only Integer and String
                // element lists have fixed mappings, and other lists must pass matchesList or
                // generation fails with an exception.
                when (field.genericType.typeName) {
                    "java.util.List<java.lang.Integer>" -> "number[]"
                    "java.util.List<java.lang.String>" -> "string[]"
                    else -> {
                        if (matchesList(field.genericType.typeName, packageName, subPackages)) {
                            "${field.genericType.typeName.split(".").last().removeSuffix(">")}[]"
                        } else {
                            throw Exception("Unexpected list type '${field.genericType.typeName}'")
                        }
                    }
                }
            }
            "[B" -> "File"
            else -> {
                if (field.genericType.typeName.startsWith("${packageName}.")
                    || field.genericType.typeName.startsWith("org.valvirix.utils.models.")
                    || field.genericType.typeName.startsWith("org.valvirix.utils.enums.")
                ) {
                    // Model and enum types are reduced to their simple name, which matches a
                    // generated file. Any other type name is emitted verbatim, including dots and
                    // type arguments.
                    field.genericType.typeName.split(".").last()
                } else {
                    field.genericType.typeName
                }
            }
        }
    }

    private fun getDefaultValueByConvertedDataType(dataType: String): String {
        // Chooses the initialiser from the converted type text. For example, "Item[]" gives "[]",
        // while "Item", "any" and "File" give "null".
        return when (dataType) {
            "string" -> "''"
            "number" -> "0"
            "boolean" -> "false"
            "byte[]" -> "null"
            else -> if (dataType.endsWith("[]")) "[]" else "null"
        }
    }

    /**
     * Any existing file is deleted and recreated before the body is written. Kotlin's writeText
     * encodes the body as UTF-8.
     */
    private fun saveFile(body: String, fullPath: String) {
        // Check if file exists
        val file = File(fullPath)
        if (file.exists()) {
            // Delete it
            file.delete()
        }

        // Create file
        file.createNewFile()

        // And write body
        file.writeText(body)
    }

    private fun buildMemberField(field: Field, packageName: String, subPackage: List<String>): MemberFieldModel {
        val memberField = MemberFieldModel()
        memberField.name = field.name
        memberField.type = convertDataTypeAsString(field, packageName, subPackage)
        memberField.defaultValue = getDefaultValueByConvertedDataType(memberField.type)

        return memberField
    }

    /**
     * trimIndent removes the shared indentation and a blank first or last line. As a result, enum
     * files end with a newline after the closing brace and class files do not.
     */
    private fun getFileBody(file: FileEnum): String {
        return when (file) {
            FileEnum.EnumClass ->
                """
                /**
                 * Auto-generated file. Do NOT change, run test 'TypescriptModelGeneratorTest' instead
                 */

                export enum {{ClassName}} {
                {{Fields}}
                }

            """.trimIndent()

            FileEnum.MemberClass -> """
                {{Imports}}

                /**
                 * Auto-generated file. Do NOT change, run test 'TypescriptModelGeneratorTest' instead
                 */

                export class {{ClassName}} {
                {{Fields}}
                }""".trimIndent()

            FileEnum.EnumField -> "    {{Name}},"

            FileEnum.MemberField -> "    {{Name}}: {{Type}} = {{DefaultValue}};"

            // Only the inner "{{ClassName}}" matches, so the outer braces remain. For the class
            // name Item, the result is "import {Item} from './Item';".
            FileEnum.ImportLine -> "import {{{ClassName}}} from './{{ClassName}}';"
        }
    }

    /**
     * Tests the list's generic type name for known element packages, in both the plain and "?
     * extends" forms. For example, with packageName "p" and subPackages ["dto"],
     * "java.util.List<p.dto.Item>" matches the plain sub-package check. The enums of packageName
     * are accepted only in the wildcard form.
     */
    private fun matchesList(typeName: String, packageName: String, subPackages: List<String>): Boolean {
        if (typeName.startsWith("java.util.List<? extends ${packageName}.enums.")) {
            return true
        }
        if (subPackages.any { subpackage -> typeName.startsWith("java.util.List<? extends ${packageName}.${subpackage}.") }) {
            return true
        }
        if (subPackages.any { subpackage -> typeName.startsWith("java.util.List<${packageName}.${subpackage}.") }) {
            return true
        }
        if (typeName.startsWith("java.util.List<org.valvirix.utils.models.")) {
            return true
        }
        if (typeName.startsWith("java.util.List<org.valvirix.utils.enums.")) {
            return true
        }
        if (typeName.startsWith("java.util.List<? extends org.valvirix.utils.enums.")) {
            return true
        }
        if (typeName.startsWith("java.util.List<? extends ${packageName}.models.") || typeName.startsWith("java.util.List<${packageName}.models.")) {
            return true
        }
        return false
    }

    /**
     * A mutable holder filled by buildMemberField and read once to fill the MemberField template.
     */
    inner class MemberFieldModel {
        var name: String = ""
        var type: String = ""
        var defaultValue: String = ""
    }

    /**
     * Selects a template in getFileBody. That when has no else branch, so every new constant needs
     * a matching template there.
     */
    enum class FileEnum {
        EnumClass,
        EnumField,
        ImportLine,
        MemberClass,
        MemberField
    }

}
