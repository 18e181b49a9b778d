/*
 * Declares conversion of an Int into its word form as a String.
 */
package org.valvirix.utils.services.interfaces

interface INumberToWordConverterService {
    fun convertToWord(number: Int): String
}
