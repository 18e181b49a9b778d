/*
 * Walks a model's fields and, for each one carrying MatDateConversion, checks its value and copies
 * it onto an entity as both the raw date text and its parsed form. convert drives the loop.
 * convertMatField first enforces the required flag. Then, for a non-empty value, it checks the
 * date against now according to the annotation's type and writes two entity fields. The injected
 * date conversion service parses the text and turns the parsed value into a comparable date, so
 * Spring must inject it before convert runs.
 */
package org.valvirix.utils.conversion

import java.lang.reflect.Field
import org.valvirix.utils.annotations.MatDateConversion
import org.valvirix.utils.conversion.interfaces.IMatDateConversionService
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.enums.ValidationDateType
import org.valvirix.utils.exceptions.SportsclubException
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.dateTime.DateTimeUtil
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class MatDateConversionService : IMatDateConversionService {

    @Autowired
    private lateinit var dateConversionService: IDateConversionService

    override fun <T : Model, U : IscEntity> convert(model: T, entity: U, currentUser: CurrentUser) {

        val modelFields = ConversionUtil.getFieldsFromModel(model)

        for (field in modelFields) {

            val annotation = ConversionUtil.getAnnotation<MatDateConversion>(field)

            if (annotation != null) {
                convertMatField(model, entity, annotation, field, currentUser)
            }
        }
    }

    /**
     * The required check runs before the emptiness test. A required field that is empty throws a
     * plain Exception, while an optional empty field leaves the entity untouched.
     */
    private fun convertMatField(model: Model, entity: IscEntity, annotation: MatDateConversion, field: Field, currentUser: CurrentUser) {
        val modelValue = ConversionUtil.getValueFromModelField(model, field.name)
        val isValidField = validField(field)

        verifyIfRequiredAndThrow(modelValue, annotation, field)

        if (modelValue?.toString()?.isNotEmpty() == true && isValidField) {
            verifyDateTypeAndThrow(modelValue.toString(), annotation, currentUser)
            val parsed = dateConversionService.parseMatPickerTime(modelValue.toString())
            // The raw value goes to the same-named entity field, the parsed one to "<name>Parsed"
            ConversionUtil.setValueToEntityField(entity, field.name, modelValue.toString())
            ConversionUtil.setValueToEntityField(entity, "${field.name}Parsed", parsed)
        }
    }

    /**
     * Only strictly later or strictly earlier dates throw, so a date equal to now passes both
     * checks. Each thrown exception carries the current user and this class.
     */
    private fun verifyDateTypeAndThrow(value: String, annotation: MatDateConversion, currentUser: CurrentUser) {
        when (annotation.type) {
            ValidationDateType.NowOrInPast -> {
                val now = DateTimeUtil.dateNow()
                val dateParsed = dateConversionService.parseMatPickerTime(value)
                val date = dateConversionService.getDateFromParsedDate(dateParsed)

                // With now at 10:00, a value parsing to 10:05 throws DateMustBeNowOrInPast, while
                // 10:00 or 9:55 passes.
                if (now < date) {
                    throw SportsclubException(i18nKey = SportsclubExceptionI18nKey.DateMustBeNowOrInPast, message = "Date '$dateParsed' is in future", currentUser = currentUser, clazz = this::class)
                }
            }
            ValidationDateType.NowOrInFuture -> {
                val now = DateTimeUtil.dateNow()
                val dateParsed = dateConversionService.parseMatPickerTime(value)
                val date = dateConversionService.getDateFromParsedDate(dateParsed)

                // With now at 10:00, a value parsing to 9:55 throws DateMustBeNowOrInFuture, while
                // 10:00 or 10:05 passes.
                if (now > date) {
                    throw SportsclubException(i18nKey = SportsclubExceptionI18nKey.DateMustBeNowOrInFuture, message = "Date '$dateParsed' is in past", currentUser = currentUser, clazz = this::class)
                }
            }
        }
    }

    private fun verifyIfRequiredAndThrow(value: Any?, annotation: MatDateConversion, field: Field) {
        // A value counts as missing when it is null or its toString is empty. The message embeds
        // the Field's full toString, not just its name.
        if (annotation.required && (value == null || value.toString().isEmpty())) {
            throw Exception("Mat date field '$field' is required but was empty or null")
        }
    }

    private fun validField(field: Field): Boolean {
        return field.declaredAnnotations.any { a -> a is MatDateConversion }
    }
}
