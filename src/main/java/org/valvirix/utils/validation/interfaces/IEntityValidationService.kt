/*
 * Declares field-level checks for entity values, overloaded by value type; every method returns
 * Unit, so an implementation can signal a failed check only by throwing or through a side effect.
 */
package org.valvirix.utils.validation.interfaces

interface IEntityValidationService {

    fun checkIfEmptyAndThrow(byteArray: ByteArray, required: Boolean)

    fun checkIfEmptyAndThrow(value: String, required: Boolean)

    fun checkIfInRangeAndThrow(value: Int, min: Int, max: Int, required: Boolean)

    fun checkIfValidEmailAndThrow(email: String, required: Boolean)

    /**
     * This is the only check here without a required flag, so its signature gives callers no way
     * to pass one.
     */
    fun checkIfValidDateAndThrow(date: String)

    fun checkIfEmptyAndThrow(list: Iterable<*>, required: Boolean)

    fun checkIfValueLowerZeroAndThrow(value: Double, required: Boolean)

    fun checkIfValueLowerZeroAndThrow(value: Int, required: Boolean)

    fun checkIfValueZeroOrLowerAndThrow(value: Double, required: Boolean)

    fun checkIfValueZeroOrLowerAndThrow(value: Long, required: Boolean)

    fun checkIfValueZeroOrLowerAndThrow(value: Int, required: Boolean)

    fun checkPostalCodeAndThrow(postalCode: Int, required: Boolean)

    fun checkSocialInsuranceNumberAndThrow(socialInsuranceNumber: Int, required: Boolean)
}
