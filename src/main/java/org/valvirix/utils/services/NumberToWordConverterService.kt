/*
 * Spells a non-negative Int below 2000 as German words. convertToWord rejects negative values and
 * values of 2000 or more, and returns "Null" for zero. Otherwise it splits the number into decimal
 * digits and picks a helper by digit count. Four-digit values get the "Eintausend" prefix and pass
 * the remaining digits back to the two- or three-digit helper. Every word list is indexed by digit
 * minus one, so a zero digit must be caught by an earlier branch before any lookup.
 */
package org.valvirix.utils.services

import org.valvirix.utils.services.interfaces.INumberToWordConverterService
import org.springframework.stereotype.Service

@Service
class NumberToWordConverterService : INumberToWordConverterService {
    private val singleDigits = listOf("Eins", "Zwei", "Drei", "Vier", "Fünf", "Sechs", "Sieben", "Acht", "Neun")
    /**
     * Forms used before "zehn" or before " Und " plus a tens word, so the digit 1 gives "Ein" here
     * rather than "Eins".
     */
    private val twoDigitsFirstChar = listOf("Ein", "Zwei", "Drei", "Vier", "Fünf", "Sechs", "Sieben", "Acht", "Neun")
    /**
     * Tens words, indexed by tens digit minus one. Entry 0, "Zehn", is also lowercased to form the
     * teen suffix.
     */
    private val twoDigitsSecondChar =
        listOf("Zehn", "Zwanzig", "Dreißig", "Vierzig", "Fünfzig", "Sechzig", "Siebzig", "Achtzig", "Neunzig")
    private val threeDigitsFirstChar = listOf(
        "Einhundert",
        "Zweihundert",
        "Dreihundert",
        "Vierhundert",
        "Fünfhundert",
        "Sechshundert",
        "Siebenhundert",
        "Achthundert",
        "Neunhundert",
    )
    /**
     * Same list as singleDigits, so it yields "Eins" for 1. The later branches that need "Ein"
     * replace it.
     */
    private val threeDigitsThirdChar = singleDigits
    /**
     * Only one entry is needed: values of 2000 or more are rejected, so every four-digit input
     * starts with 1.
     */
    private val fourDigits = listOf("Eintausend")

    override fun convertToWord( number: Int): String {
        if (number == 0)
            return "Null"
        if (number < 0)
            throw Exception("Number '$number' is negative")
        if (number >= 2000)
            throw Exception("Value 2000 or greater isn't supported. Value: $number'")

        // Decimal digits of the number, most significant first
        val digits = number.toString().toList().map { c -> c - '0' }

        // The else branch cannot be reached after the range checks above, since 1..1999 has one to
        // four digits.
        return when (digits.size) {
            1 -> singleDigits[digits.first() - 1]
            2 -> getTwoCharValue(digits, number)
            3 -> getThreeCharValue(digits, number)
            4 -> getFourCharValue(digits, number)
            else -> throw Exception("Value 2000 or greater isn't supported. Value: $number'")
        }
    }

    private fun getTwoCharValue(digits: List<Int>, number: Int): String {
        // 11, 12, 16 and 17 must be tested before 13..19 because they do not follow the digit +
        // "zehn" pattern.
        return if (number == 11) {
            "Elf"
        } else if (number == 12) {
            "Zwölf"
        } else if (number == 16) {
            "Sechzehn"
        } else if (number == 17) {
            "Siebzehn"
        } else if (number in 13..19) {
            // Reached only for 13, 14, 15, 18 and 19. For example, 14 gives "Vier" + "zehn" =
            // "Vierzehn".
            twoDigitsFirstChar[digits.last() - 1] + twoDigitsSecondChar[0].lowercase()
        } else if (number % 10 == 0) {
            // Round tens, including 10. For example, 40 gives index 3, "Vierzig".
            twoDigitsSecondChar[digits.first() - 1]
        } else {
            // Units come before tens. For example, 21 gives "Ein Und Zwanzig".
            twoDigitsFirstChar[digits.last() - 1] + " Und " + twoDigitsSecondChar[digits.first() - 1]
        }
    }

    private fun getThreeCharValue(digits: List<Int>, number: Int): String {
        // Round hundreds. For example, 300 gives "Dreihundert".
        return if (number % 100 == 0) {
            threeDigitsFirstChar[digits.first() - 1]
        } else if (digits[1] == 0) {
            threeDigitsFirstChar[digits.first() - 1] + " " + threeDigitsThirdChar[digits.last() - 1]
        } else if (digits[1] == 1 && digits[2] == 1) {
            threeDigitsFirstChar[digits.first() - 1] + " Elf"
        } else if (digits[1] == 1 && digits[2] == 2) {
            threeDigitsFirstChar[digits.first() - 1] + " Zwölf"
        } else if (digits[1] == 1 && digits[2] == 6) {
            threeDigitsFirstChar[digits.first() - 1] + " Sechzehn"
        } else if (digits[1] == 1 && digits[2] == 7) {
            threeDigitsFirstChar[digits.first() - 1] + " Siebzehn"
        } else if (digits.last() == 0) {
            threeDigitsFirstChar[digits.first() - 1] + " " + twoDigitsSecondChar[digits[1] - 1]
        } else {
            if (digits[1] == 1 && digits[2] in 3..9) {

                // For example, 314 gives "Dreihundert Vierzehn"; 311, 312, 316 and 317 were handled
                // above.
                threeDigitsFirstChar[digits.first() - 1] + " " +
                        (threeDigitsThirdChar[digits.last() - 1]).replace("Eins", "Ein") +
                        twoDigitsSecondChar[digits[1] - 1].lowercase()
            } else {
                // For example, 321 gives "Dreihundert Ein Und Zwanzig", with "Eins" shortened by
                // the replace.
                threeDigitsFirstChar[digits.first() - 1] + " " +
                        (threeDigitsThirdChar[digits.last() - 1]).replace("Eins", "Ein") + " Und " +
                        twoDigitsSecondChar[digits[1] - 1]
            }
        }
    }

    /**
     * Passes number - 1000 so that the helpers' checks on the whole value, such as number == 11,
     * see only the remainder. For example, 1011 calls getTwoCharValue([1, 1], 11) and gives
     * "Eintausend Elf".
     */
    private fun getFourCharValue(digits: List<Int>, number: Int): String {
        if (number == 1000)
            return fourDigits[0]
        else if (digits[1] == 0 && digits[2] == 0)
            // Covers 1001..1009. For example, 1005 gives "Eintausend Fünf".
            return fourDigits[0] + " " + singleDigits[digits.last() - 1]
        else if (digits[1] == 0) {
            // Covers 1010..1099. For example, 1023 gives "Eintausend Drei Und Zwanzig".
            return fourDigits[0] + " " + getTwoCharValue(listOf(digits[2], digits[3]), number - 1000)
        } else {
            // For example, 1234 calls getThreeCharValue([2, 3, 4], 234) and gives "Eintausend
            // Zweihundert Vier Und Dreißig".
            return fourDigits[0] + " " + getThreeCharValue(listOf(digits[1], digits[2], digits[3]), number - 1000)
        }
    }
}
