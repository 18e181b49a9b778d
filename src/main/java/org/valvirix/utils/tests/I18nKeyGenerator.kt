/*
 * Gathers translation keys from HTML and TypeScript sources and from annotated enums, and keeps
 * every JSON translation file in an assets directory in step with them. generate lists the chosen
 * top-level source folders, walks them for .html and non-spec .ts files, pulls keys out by text
 * matching, adds enum constant names found through Reflections plus the extra keys, then rewrites
 * each asset file. hasDuplicatedKeys and hasInvalidKeys only read the same asset files, log what
 * they find and return true when any file has a problem. Calls share no state apart from the
 * logger.
 */
package org.valvirix.utils.tests

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import org.valvirix.utils.annotations.I18nDescription
import org.valvirix.utils.annotations.I18nKeys
import org.valvirix.utils.annotations.I18nTooltip
import org.valvirix.utils.utils.Ids
import org.json.JSONObject
import org.reflections.Reflections
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

class I18nKeyGenerator {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * All sources are merged and deduplicated before anything is written. An empty merged list
     * throws before any asset file is opened. Without that check, every non-ignored entry in every
     * translation file would be treated as stale and removed.
     */
    fun generate(
        pathToAssets: String,
        pathToSources: String,
        topLevelFoldersToInclude: List<String>,
        packageName: String,
        i18nKeysToIgnore: List<String>,
        additionalI18nKeys: List<String>,
        snackbarFunctions: List<String>
    ) {
        logger.info("Generating i18n keys")

        val topLevelDirectories = getTopLevelDirectories(pathToSources, topLevelFoldersToInclude)
        val files = getFilesRecursivelyAndFiltered(topLevelDirectories)
        val keysFromFiles = getKeysFromFiles(files, snackbarFunctions)
        val keysFromAnnotation = getKeysFromAnnotation(packageName)

        val keys = (keysFromFiles + keysFromAnnotation + additionalI18nKeys).distinct()

        if (keys.isEmpty()) {
            throw Exception("Generated i18n key list is empty")
        }

        writeKeysToI18nFiles(pathToAssets, keys, i18nKeysToIgnore)
    }

    /**
     * Every entry of the directory is parsed as a JSON object, and a file with an empty object
     * throws instead of being reported. Keys are compared after lowercasing and removing spaces,
     * so keys the JSON holds as distinct can still collide.
     */
    fun hasDuplicatedKeys(pathToAssets: String): Boolean {
        logger.info("Checking for duplicated i18n keys")
        var duplicatesFound = false

        for (file in getFiles(pathToAssets)) {
            val keys = JSONObject(file.readText())

            if (keys.length() == 0) {
                throw Exception("JSON object empty for file '${file.name}'")
            }

            // For keys 'Save', 'save' and 'Save All', the list is save, save, saveall. Removing
            // save and saveall once each leaves [save], which is logged once for each extra
            // occurrence.
            val keyList = keys.toMap().entries.map { it.key.lowercase().replace(" ", "") }

            // Removing one occurrence of each distinct key leaves only the duplicates
            val duplicates = keyList.distinct().fold(keyList) { acc, e -> acc - e }

            if (duplicates.isNotEmpty()) {
                logger.info("Duplicates found for file '${file.name}'")
                duplicatesFound = true
            }

            for (i18n in duplicates) {
                logger.error("\t${file.name} | $i18n")
            }
        }

        if (!duplicatesFound) {
            logger.info("No duplicates found")
        }

        return duplicatesFound
    }

    fun hasInvalidKeys(pathToAssets: String): Boolean {
        logger.info("Checking for missing i18n key-value pairs")
        var invalidKeysFound = false

        for (file in getFiles(pathToAssets)) {
            val keys = JSONObject(file.readText())

            if (keys.length() == 0) {
                throw Exception("JSON object empty for file '${file.name}'")
            }

            // A value is invalid only when its string form is empty. The "Missing Value #"
            // placeholders written by generate are non-empty, so they pass this check.
            val invalidKeys = keys.toMap().filter { it.value.toString().isEmpty() }

            if (invalidKeys.isNotEmpty()) {
                logger.info("Invalid keys found for file '${file.name}'")
                invalidKeysFound = true
            }

            // Sorting gives a stable, alphabetical order to the error lines.
            for (i18n in invalidKeys.toSortedMap()) {
                logger.error("\t${file.name} | ${i18n.key}")
            }
        }

        if (!invalidKeysFound) {
            logger.info("All keys are valid")
        }

        return invalidKeysFound
    }

    /**
     * Each file is reconciled against the same key list. Example with keys [A, B], ignore list [X]
     * and file {A, C}: B is new, C is old and removed, X is added because it is missing. The file
     * becomes A, B, X, with A keeping its translation.
     */
    private fun writeKeysToI18nFiles(
        pathToAssets: String,
        keys: List<String>,
        i18nKeysToIgnore: List<String>
    ) {
        for (file in getFiles(pathToAssets)) {
            logger.info("\n\nWriting i18n keys to file '${file.name}'")
            val existingKeys = JSONObject(file.readText())

            // Computed against the file as read, before ignore keys are added to it.
            val newKeys: List<String> = keys.filter { !existingKeys.has(it) }

            // An entry survives only if its key is either generated or on the ignore list; every
            // other entry is collected here for removal.
            val oldKeys: Map<String, Any> = existingKeys.toMap().filterKeys {
                (i18nKeysToIgnore + keys).none { k -> k == it }
            }

            // Ignore-list keys are never removed, and they receive a placeholder value only when
            // absent.
            for (i18nKey in i18nKeysToIgnore) {
                if (!existingKeys.has(i18nKey)) {
                    logger.info("\tAdding key '$i18nKey' (to ignore) since it isn't found")
                    existingKeys.put(i18nKey, "Missing Value #${Ids.getRandomId()}")
                }
            }

            logger.info("Old Keys: ${oldKeys.size}")

            for (key in oldKeys) {
                logger.info("\t${key.key}")
                existingKeys.remove(key.key)
            }

            logger.info("New Keys: ${newKeys.size}")

            for (key in newKeys) {
                logger.info("\t$key")
                existingKeys.put(key, "Missing Value #${Ids.getRandomId()}")
            }

            // toSortedMap uses natural String order, which is case-sensitive, so uppercase-initial
            // keys come before lowercase ones.
            val sortedMap = existingKeys.toMap().toSortedMap()

            existingKeys.clear()

            for ((k, v) in sortedMap) {
                existingKeys.put(k, v)
            }

            val mapper = ObjectMapper()
            mapper.enable(SerializationFeature.INDENT_OUTPUT)
            // The sorted map, not the JSONObject, is serialized, so the file's key order is the
            // sorted order. Output is indented and overwrites the original file.
            mapper.writeValue(File(file.path), sortedMap)
        }
    }

    private fun getKeysFromAnnotation(packageName: String): List<String> {
        logger.info("Get i18n keys from annotations")
        // Besides the given package, org.valvirix.utils is always scanned, so annotated enums from this
        // library are included in every project's keys.
        val projectTypes = Reflections(packageName).getTypesAnnotatedWith(I18nKeys::class.java)
        val libraryTypes = Reflections("org.valvirix.utils").getTypesAnnotatedWith(I18nKeys::class.java)

        val classes: Set<Class<*>> = projectTypes + libraryTypes

        val keys = mutableListOf<String>()

        for (clazz in classes) {
            // Only enum constants of each annotated type become keys; other declared fields are
            // skipped.
            for (i18n in clazz.declaredFields.filter { it.isEnumConstant }) {
                keys.add(i18n.name)

                if (i18n.annotations.any { it is I18nDescription }) {
                    // The suffix text must match exactly what lookups use: the constant name, a
                    // space, then "Description" or "Tooltip".
                    keys.add("${i18n.name} Description")
                }

                if (i18n.annotations.any { it is I18nTooltip }) {
                    keys.add("${i18n.name} Tooltip")
                }
            }
        }

        return keys
    }

    private fun getKeysFromFiles(files: List<File>, snackbarFunctions: List<String>): List<String> {
        logger.info("Get i18n keys from files")
        return files.map {
            if (isHtmlFile(it)) {
                getKeysFromHtmlFile(it)
            } else {
                getKeysFromTsFile(it, snackbarFunctions)
            }
        }.flatten().filter { !it.contains("{{") }
    }

    /**
     * Example with snackbar function showSnackbar: the line this.showSnackbar('Item saved');
     * splits into "this." and "('Item saved');". The "')" split then gives "('Item saved" and ";".
     * Trimming the prefixes and filtering out ";" leaves Item saved. For translationKey: 'Delete',
     * the quote split gives "", "Delete" and ",", and only Delete survives. A line with a snackbar
     * function is split on that function even if it also has translationKey.
     */
    private fun getKeysFromTsFile(file: File, snackbarFunctions: List<String>): List<String> {
        return file.readLines().asSequence()
            .filter { line -> snackbarFunctions.any { line.contains(it) } || line.contains("translationKey: '") }
            .map { line ->
                val function = snackbarFunctions.firstOrNull { line.contains(it) }

                if (function == null) {
                    line.split("translationKey: ")
                } else {
                    line.split(function)
                }
            }
            .flatten()
            .map { it.replace("\"", "'") }
            .filter { it.startsWith("('") || it.startsWith("'") }
            .map {
                if (it.contains("')")) {
                    it.split("')")
                } else {
                    it.split("'")
                }
            }
            .flatten()
            .map { it.removePrefix("(").removePrefix("'") }
            .filter { !(it.isEmpty() || it.startsWith(",") || it.startsWith(";") || it.startsWith(" ")) }
            .toList()
    }

    /**
     * Example: <span>{{ 'Save' | translate }}</span> splits into "<span>" and "Save' | translate
     * }}</span>". The " | " split then gives "Save'" and a piece holding "translate", which is
     * dropped. Trimming the quote leaves Save. Only the quoted literal form with single spaces
     * around the pipe is recognised.
     */
    private fun getKeysFromHtmlFile(file: File): List<String> {
        return file.readLines().asSequence()
            .filter { it.contains("{{ '") && it.contains("' | translate }}") }
            .map { it.split("{{ '") }
            .flatten()
            .filter { it.contains("| translate") }
            .map { it.split(" | ") }
            .flatten()
            .filter { !it.contains("translate") }
            .map { it.removeSuffix(" ").removeSuffix("'").replace("\"", "").removePrefix("'") }
            .toList()
    }

    private fun getTopLevelDirectories(pathToSources: String, topLevelFoldersToInclude: List<String>): List<File> {
        logger.info("Listing top-level directories")
        // Only direct children of the sources path are considered, and a name must equal an entry
        // exactly.
        return getFiles(pathToSources).filter { it.isDirectory && topLevelFoldersToInclude.any { t -> t == it.name } }
    }

    private fun getFilesRecursivelyAndFiltered(topLevelDirectories: List<File>): List<File> {
        logger.info("Listing files recursively")
        val files: MutableList<File> = mutableListOf()

        for (dir in topLevelDirectories) {
            for (file in dir.walkTopDown()) {
                // walkTopDown also yields the directories themselves, which isFile filters out.
                if (file.isFile && validFileType(file)) {
                    files.add(file)

                }
            }
        }

        return files
    }

    private fun getFiles(path: String): Array<File> {
        // listFiles returns null when the path is not a readable directory, which becomes an
        // exception here. An existing empty directory yields an empty array and no error.
        return File(path).listFiles() ?: throw Exception("No files found for given path '$path'")
    }

    private fun validFileType(file: File): Boolean {
        return isHtmlFile(file) || isTsFile(file)
    }

    private fun isHtmlFile(file: File): Boolean {
        return file.extension == "html"
    }

    private fun isTsFile(file: File): Boolean {
        // Test files ending in .spec.ts are excluded from key extraction.
        return file.extension == "ts" && !file.name.endsWith(".spec.ts")
    }

}
