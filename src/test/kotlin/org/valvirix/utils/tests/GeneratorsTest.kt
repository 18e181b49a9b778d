/*
 * Runs the i18n key generator and the TypeScript model generator against files written into a
 * JUnit temporary folder, then reads the written files back. The i18n tests check which sources
 * feed keys into de.json, how existing values survive, and the two validation helpers. The model
 * test checks the TypeScript files produced from the fixture package.
 */
package org.valvirix.utils.tests

import java.io.File
import java.nio.file.Path
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class GeneratorsTest {
    @TempDir
    lateinit var folder: Path

    /**
     * Creates missing parent folders before writing and returns the File, so a test can read it
     * again later.
     */
    private fun write(path: String, text: String) = folder.resolve(path).toFile().apply { parentFile.mkdirs(); writeText(text) }

    @Test
    fun i18nKeyGenerator_writesSortedKeys() {
        write("src/app/course.component.ts", "this.snackbar.showError('SavedKey');\nconst item = { translationKey: 'TsKey' };")
        write("src/app/course.component.html", "<h1>{{ 'HtmlKey' | translate }}</h1>")
        write("src/app/course.component.spec.ts", "this.snackbar.showError('SpecKey');")
        write("src/other/other.component.html", "<h1>{{ 'OtherKey' | translate }}</h1>")
        val assets = write("assets/de.json", """{"StaleKey":"alt","IgnoredKey":"bleibt","HtmlKey":"Titel"}""")

        // Arguments in order: the folder holding de.json, the source root, the subfolders to scan,
        // the package for class-based keys, keys to keep, keys to add, and the method names whose
        // string arguments count as keys.
        I18nKeyGenerator().generate(folder.resolve("assets").toString(), folder.resolve("src").toString(), listOf("app"),
            "org.valvirix.utils.tests.fixture", listOf("IgnoredKey"), listOf("ExtraKey"), listOf("showError"))

        val written = JSONObject(assets.readText())
        val keys = written.keySet()
        // Keys come from showError calls, translationKey properties, translate pipes, the extra
        // list and the fixture package. IgnoredKey stays even though no source uses it.
        assertTrue(keys.containsAll(listOf("SavedKey", "TsKey", "HtmlKey", "ExtraKey", "IgnoredKey", "FixtureTitle", "FixtureTitle Description", "FixtureSubtitle", "Trainer")))
        // Spec files and folders outside app add nothing. Keys no longer found, like StaleKey, are
        // removed, and FixtureSubtitle gets no Description key while FixtureTitle does.
        assertFalse(keys.any { it in listOf("StaleKey", "SpecKey", "OtherKey", "FixtureSubtitle Description") })
        // Existing translations are kept, while a new key gets a placeholder starting with Missing
        // Value #.
        assertEquals(listOf("Titel", "bleibt"), listOf(written.getString("HtmlKey"), written.getString("IgnoredKey")))
        assertTrue(written.getString("SavedKey").startsWith("Missing Value #"))
        // The regex matches the written "key" : form, so the order of keys in the file must
        // already be sorted.
        val order = Regex("\"([^\"]+)\" :").findAll(assets.readText()).map { it.groupValues[1] }.toList()
        assertEquals(order.sorted(), order)
    }

    @Test
    fun i18nKeyGenerator_findsDuplicatedAndInvalidKeys() {
        val generator = I18nKeyGenerator()
        write("clean/de.json", """{"Save Item":"Speichern","Delete":"Löschen"}""")
        write("duplicated/de.json", """{"Save Item":"Speichern","saveitem":"Sichern"}""")
        write("invalid/de.json", """{"Save Item":""}""")
        fun path(name: String) = folder.resolve(name).toString()

        // Save Item and saveitem count as duplicates here, and an empty value makes a key invalid.
        assertFalse(generator.hasDuplicatedKeys(path("clean")))
        assertTrue(generator.hasDuplicatedKeys(path("duplicated")))
        assertFalse(generator.hasInvalidKeys(path("clean")))
        assertTrue(generator.hasInvalidKeys(path("invalid")))
    }

    @Test
    fun typescriptModelGenerator_writesEnumsAndClasses() {
        val target = folder.toFile()
        // Stale.ts was not generated, and the exact file set asserted below requires the generator
        // to empty the target folder first.
        File(target, "Stale.ts").writeText("old")
        // With default DTOs excluded, only the fixture enum and class are written.
        TypescriptModelGenerator().generate(target.path, "org.valvirix.utils.tests.fixture", listOf(), excludeDefaultDtos = true)

        assertEquals(setOf("FixtureLevel.ts", "FixtureCourse.ts"), target.list()!!.toSet())
        // Line endings are normalised so the enum layout check also holds for Windows output.
        assertTrue(File(target, "FixtureLevel.ts").readText().replace("\r\n", "\n").contains("export enum FixtureLevel {\n    Beginner,\n    Expert,\n}"))
        val course = File(target, "FixtureCourse.ts").readText()
        assertTrue(course.startsWith("import {FixtureLevel} from './FixtureLevel';"))
        // Each property gets a default: an empty string, 0, false, [] or null for the enum type.
        // The class also gets id and timestampCreated, and nothing named secret may appear.
        listOf("export class FixtureCourse {", "    title: string = '';", "    level: FixtureLevel = null;", "    hours: number = 0;",
            "    tags: string[] = [];", "    active: boolean = false;", "    id: string = '';", "    timestampCreated: number = 0;"
        ).forEach { assertTrue(course.contains(it), it) }
        assertFalse(course.contains("secret"))

        // Without excludeDefaultDtos the shared DTOs are written too, such as ListDataDto with its
        // NamedModel list.
        TypescriptModelGenerator().generate(target.path, "org.valvirix.utils.tests.fixture", listOf())
        assertTrue(File(target, "ListDataDto.ts").readText().contains("    listData: NamedModel[] = [];"))
    }
}
