/*
 * Small string helpers: decoding bytes with a charset (UTF-8 by default), joining the non-blank
 * parts with a separator, and lowercasing the first character.
 */
package org.valvirix.utils.utils

import java.nio.charset.Charset
import java.util.Locale
import org.valvirix.utils.annotations.IscUtil

@IscUtil
object StringUtil {

    fun convertByteArrayWithCharset(data: ByteArray, charset: Charset = Charsets.UTF_8): String {
        return String(data, charset)
    }

    fun joinWithSeparatorWithSpace(separator: String, vararg strings: String): String {
        // Blank parts are dropped, so separator "-" with "a", " ", "b" gives "a - b".
        return strings.filter { it.isNotEmpty() && it.isNotBlank() }.joinToString(" $separator ")
    }

    fun joinWithSeparator(separator: String, vararg strings: String): String {
        return strings.filter { it.isNotEmpty() && it.isNotBlank() }.joinToString(separator)
    }

    fun decapitalize(string: String): String {
        // Lowercasing uses the default locale, and an empty string is returned unchanged.
        return if (string.isNotEmpty()) string.replaceFirst(string.substring(0, 1), string.substring(0, 1).lowercase(Locale.getDefault())) else string
    }
}
