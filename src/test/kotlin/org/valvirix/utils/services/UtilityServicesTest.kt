/*
 * Covers three helper services created directly without Spring: packing byte contents into a zip
 * archive, spelling numbers as German words, and building Spring Data paging objects. Each result
 * is checked by reading it back through standard types such as ZipInputStream and the page
 * request's accessors.
 */
package org.valvirix.utils.services

import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.data.domain.Sort
import org.valvirix.utils.enums.SortKey
import org.valvirix.utils.models.ZipModel

class UtilityServicesTest {
    @Test
    fun zip_readsBackNamesAndContents() {
        val models = listOf("a.txt" to "first", "dir/b.txt" to "second").map { (name, text) ->
            ZipModel().apply { fileName = name; content = text.toByteArray() }
        }
        val read = mutableMapOf<String, String>()
        // generateSequence stops at the first null nextEntry. readBytes reads only to the end of
        // the current entry, so each name pairs with its own content, and the folder in dir/b.txt
        // survives in the entry name.
        ZipInputStream(ByteArrayInputStream(ZipService().zip(models))).use { zip ->
            generateSequence { zip.nextEntry }.forEach { read[it.name] = zip.readBytes().decodeToString() }
        }
        assertEquals(mapOf("a.txt" to "first", "dir/b.txt" to "second"), read)
    }

    @Test
    fun numberToWord_germanWords() {
        val service = NumberToWordConverterService()
        // The cases hit irregular stems (Elf, Sechzehn, Siebzehn, Sechzig), units placed before
        // tens and joined by Und, and the hundreds and thousands prefixes. For example, 1234 gives
        // Eintausend, then Zweihundert, then Vier Und Dreißig.
        val expected = mapOf(
            0 to "Null", 1 to "Eins", 10 to "Zehn", 11 to "Elf", 14 to "Vierzehn", 16 to "Sechzehn", 17 to "Siebzehn",
            21 to "Ein Und Zwanzig", 40 to "Vierzig", 100 to "Einhundert", 101 to "Einhundert Eins",
            112 to "Einhundert Zwölf", 314 to "Dreihundert Vierzehn", 320 to "Dreihundert Zwanzig",
            321 to "Dreihundert Ein Und Zwanzig", 1000 to "Eintausend", 1005 to "Eintausend Fünf",
            1023 to "Eintausend Drei Und Zwanzig", 1234 to "Eintausend Zweihundert Vier Und Dreißig",
            1999 to "Eintausend Neunhundert Neun Und Neunzig", 60 to "Sechzig", 116 to "Einhundert Sechzehn",
            1116 to "Eintausend Einhundert Sechzehn"
        )
        expected.forEach { (number, word) -> assertEquals(word, service.convertToWord(number), "$number") }
        // The accepted range is 0 to 1999: both -1 and 2000 must throw.
        assertThrows(Exception::class.java) { service.convertToWord(-1) }
        assertThrows(Exception::class.java) { service.convertToWord(2000) }
    }

    @Test
    fun pagination_pageRequests() {
        val service = PaginationService()
        val plain = service.build(2, 10)
        assertEquals(listOf(2, 10), listOf(plain.pageNumber, plain.pageSize))
        assertTrue(plain.sort.isUnsorted)

        val sorted = service.buildDescSort(1, SortKey.NAME, 5)
        // SortKey.NAME maps to the property name, sorted descending.
        assertEquals(Sort.Direction.DESC, sorted.sort.getOrderFor("name")?.direction)

        // With no size given the page size is 50. setPageSize changes that default on this
        // instance for later calls.
        assertEquals(50, service.build(0).pageSize)
        service.setPageSize(20)
        assertEquals(20, service.buildDescSort(0, SortKey.ID).pageSize)
    }
}
