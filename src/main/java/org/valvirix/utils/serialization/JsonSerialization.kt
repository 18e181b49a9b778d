package org.valvirix.utils.serialization

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.valvirix.utils.annotations.IgnoreForTestVerification

abstract class JsonSerialization {

    protected inline fun <reified T> decode(data: String): T {
        val parsed = parseData(data)
        // Text after the last closing brace is dropped before parsing. With no brace, the range is
        // 0..-1, so an empty string is parsed and decoding fails.
        return Json.decodeFromString(serializer<T>(), parsed.slice(0..parsed.lastIndexOf("}")))
    }

    protected inline fun <reified T> decodeList(data: String): List<T> {
        val parsed = parseData(data)
        // Same trimming as decode, up to the last closing bracket.
        return Json.decodeFromString(ListSerializer(serializer<T>()), parsed.slice(0..parsed.lastIndexOf("]")))
    }

    protected inline fun <reified T : Any> encode(model: T): String {
        return parseData(
            Json.encodeToString(serializer<T>(), model)
        )
    }

    protected inline fun <reified T> encodeList(models: List<T>): String {
        return parseData(
            Json.encodeToString(ListSerializer(serializer<T>()), models)
        )
    }

    /**
     * A JSON text sent as a JSON string (starting with a quote) loses one level of escaping; plain
     * JSON keeps its escapes, so quotes and backslashes inside values survive.
     */
    @IgnoreForTestVerification
    protected fun parseData(data: String): String =
        (if (data.startsWith("\"")) data.replace(Regex("""\\(.)"""), "\$1") else data)
            .replace("\"{", "{")
            .replace("}\"", "}")
            .replace("\"[", "[")
            .replace("]\"", "]")
}
