/*
 * Enforces field-level rules by throwing a plain Exception with a message as soon as a check
 * fails, and returning quietly otherwise. Most checks take a required flag. For the numeric
 * checks, a zero value with required false counts as "not set" and skips the check. For the
 * emptiness checks, required false turns the check off entirely. The date check has no such flag.
 */
package org.valvirix.utils.validation

import org.valvirix.utils.validation.interfaces.IEntityValidationService
import org.springframework.stereotype.Service

@Service
class EntityValidationService : IEntityValidationService {
    override fun checkIfEmptyAndThrow(byteArray: ByteArray, required: Boolean) {
        if (byteArray.isEmpty() && required) {
            throw Exception("Byte array is empty")
        }
    }

    override fun checkIfEmptyAndThrow(value: String, required: Boolean) {
        if (value.isEmpty() && required) {
            throw Exception("Value is empty")
        }
    }

    override fun checkIfEmptyAndThrow(list: Iterable<*>, required: Boolean) {
        // The iterable is turned into a list before the emptiness test, so a non-collection
        // iterable is fully traversed.
        if (list.toList().isEmpty() && required) {
            throw Exception("List is empty")
        }
    }

    override fun checkIfValidEmailAndThrow(email: String, required: Boolean) {
        if(!required && email.isEmpty()) return

        // An optional empty address has already returned, so this call can only throw for a
        // required empty one.
        checkIfEmptyAndThrow(email, required)

        val splitEmail = email.indexOf("@")

        // Passes only when "@" is after the first character and not last, the length is at least
        // 6, the first "." is not at index 0, and the last "." comes after the "@" and is not the
        // last character. "a.b@cd" and "ab@cd." are refused.
        if (splitEmail < 1 || splitEmail >= email.length - 1 || email.length < 6 || email.lastIndexOf(".") < splitEmail || email.indexOf(".") <= 0 || email.lastIndexOf(".") >= email.length - 1) {
            throw Exception("Invalid email: '$email'")
        }
    }

    override fun checkIfValidDateAndThrow(date: String) {
        // Expects day.month.year. For example, "31.12.2024" splits into three parts and passes.
        // Any part that is not an integer throws NumberFormatException from toInt rather than the
        // "Invalid date" exception.
        val splitDate = date.split(".")
        if (!(splitDate.size == 3 && splitDate[0].toInt() <= 31 && splitDate[1].toInt() <= 12 && (splitDate[2].toInt() in 1900..2100))) {

            throw Exception("Invalid date: '$date'")
        }
    }

    override fun checkIfInRangeAndThrow(value: Int, min: Int, max: Int, required: Boolean) {
        // Zero means "not set" when optional, so it passes even outside the range. With min 1 and
        // max 10, a value of 0 passes when not required and throws when required.
        if(value == 0 && !required) return

        if (value !in min..max) {

            throw Exception("Value '$value' not between $min and $max")
        }
    }

    override fun checkIfValueLowerZeroAndThrow(value: Double, required: Boolean) {
        // Only exact 0.0 is exempt. Any negative value still throws whatever required is.
        if(value == 0.0 && !required) return

        if (value < 0) {
            throw Exception("Value '$value' is lower zero")
        }
    }

    override fun checkIfValueLowerZeroAndThrow(value: Int, required: Boolean) {
        if(value == 0 && !required) return

        if (value < 0) {
            throw Exception("Value '$value' is lower zero")
        }
    }

    override fun checkIfValueZeroOrLowerAndThrow(value: Double, required: Boolean) {
        // An optional 0.0 passes here, while a required 0.0 fails the check below.
        if(value == 0.0 && !required) return

        if (value <= 0) {
            throw Exception("Value '$value' is zero or lower")
        }
    }

    override fun checkIfValueZeroOrLowerAndThrow(value: Long, required: Boolean) {
        if(value == 0L && !required) return

        if (value <= 0) {
            throw Exception("Value '$value' is zero or lower")
        }
    }

    override fun checkIfValueZeroOrLowerAndThrow(value: Int, required: Boolean) {
        if(value == 0 && !required) return

        if (value <= 0) {
            throw Exception("Value '$value' is zero or lower")
        }
    }

    override fun checkPostalCodeAndThrow(postalCode: Int, required: Boolean) {
        // Zero is treated as "no postal code". It is rejected when required and accepted
        // otherwise.
        if (postalCode == 0 && required) throw Exception("Postal code is required but 0")
        if(postalCode == 0) return

        // Validity is judged only by digit count. For example, 1010 has 4 digits and passes, while
        // 123 and 123456 throw.
        val length = postalCode.toString().length

        if(length !in 4..5) {
            throw Exception("Invalid postal code: '$postalCode'")
        }
    }

    override fun checkSocialInsuranceNumberAndThrow(socialInsuranceNumber: Int, required: Boolean) {
        if (socialInsuranceNumber == 0 && required) throw Exception("Social insurance number is required but 0")
        if(socialInsuranceNumber == 0) return

        // Uses the same 4-to-5 digit length rule as the postal code.
        val length = socialInsuranceNumber.toString().length

        if(length !in 4..5) {
            throw Exception("Invalid social insurance: '$socialInsuranceNumber'")
        }
    }
}
