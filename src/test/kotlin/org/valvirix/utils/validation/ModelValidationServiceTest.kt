/*
 * Loads the ExampleApplication Spring context and drives the injected IModelValidationService
 * against one model annotated with every ValidationType used here. One test expects the valid
 * defaults, and a copy with its optional fields zeroed or emptied, to pass. The other applies one
 * mistake at a time and expects each to throw.
 */
package org.valvirix.utils.validation

import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.valvirix.utils.annotations.ValidateContent
import org.valvirix.utils.enums.ValidationType
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.genericCrudl.models.AbstractModel
import org.valvirix.utils.validation.interfaces.IModelValidationService

@SpringBootTest(classes = [ExampleApplication::class])
class ModelValidationServiceTest {
    @Autowired
    private lateinit var validationService: IModelValidationService

    /**
     * Every default value is valid, so a single altered field is the only possible failure.
     */
    class MemberModel : AbstractModel() {
        @ValidateContent(ValidationType.Email)
        var email = "a@b.cd"
        @ValidateContent(ValidationType.PostalCode)
        var postalCode = 1010
        /**
         * The required fields (name, tags, picture) are left untouched in the zeroed copy.
         */
        @ValidateContent(ValidationType.StringNotEmpty, required = true)
        var name = "Anna"
        @ValidateContent(ValidationType.ListNotEmpty, required = true)
        var tags = listOf("a")
        @ValidateContent(ValidationType.ByteArrayNotEmpty, required = true)
        var picture = byteArrayOf(1)
        /**
         * Level 11 must fail, while the zeroed copy expects 0 to pass despite from = 1.
         */
        @ValidateContent(ValidationType.WithinRange, from = 1, to = 10)
        var level = 5
        @ValidateContent(ValidationType.NotLowerZero)
        var balance = 0.5
        @ValidateContent(ValidationType.NotZeroOrLower)
        var count = 3
        @ValidateContent(ValidationType.SocialInsuranceNumber)
        var insurance = 1234
    }

    @Test
    fun checkModelByAnnotation_passesGoodValues() {
        assertDoesNotThrow { validationService.checkModelByAnnotationAndThrow(MemberModel()) }
        // Non-required fields set to 0, 0.0 or "" are all expected to pass.
        val optionalZeros = MemberModel().apply { email = ""; postalCode = 0; level = 0; balance = 0.0; count = 0; insurance = 0 }
        assertDoesNotThrow { validationService.checkModelByAnnotationAndThrow(optionalZeros) }
    }

    @Test
    fun checkModelByAnnotation_throwsOnBadValues() {
        // Emails fail with no domain dot, no local part, or a trailing "@". Postal codes of 3 and
        // 6 digits fail while 1010 passes, and insurance 12 fails while 1234 passes.
        val mistakes = listOf<MemberModel.() -> Unit>(
            { email = "ab.c@" }, { email = "@abc.de" }, { email = "abc@defg" },
            { postalCode = 123 }, { postalCode = 123456 }, { name = "" }, { tags = emptyList() },
            { picture = byteArrayOf() }, { level = 11 }, { balance = -0.1 }, { count = -1 }, { insurance = 12 }
        )
        for (mistake in mistakes) {
            // Each mistake gets a fresh model so that earlier mistakes never carry over.
            val model = MemberModel().apply(mistake)
            assertThrows(Exception::class.java) { validationService.checkModelByAnnotationAndThrow(model) }
        }
    }
}
