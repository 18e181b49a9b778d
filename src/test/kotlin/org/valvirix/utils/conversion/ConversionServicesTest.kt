/*
 * Checks four conversion services from the ExampleApplication context against a test entity and
 * model whose fields differ only in their annotations. The model-to-entity, entity-to-model and
 * entity-to-entity tests each compare a list of expected values with a list of the target's
 * fields, so a single assertion shows which fields were copied, skipped or kept. The date tests
 * pass ISO timestamps through PickerModel and check the stored value, its parsed form, and the
 * refusals for a missing or out-of-range date. Every test builds its own objects, so the tests
 * share no state.
 */
package org.valvirix.utils.conversion

import javax.persistence.Column
import javax.persistence.Enumerated
import javax.persistence.ManyToOne
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.valvirix.utils.annotations.MatDateConversion
import org.valvirix.utils.annotations.RestrictEntityToModelConversion
import org.valvirix.utils.annotations.RestrictModelToEntityConversion
import org.valvirix.utils.conversion.interfaces.IEntityToEntityConversionService
import org.valvirix.utils.conversion.interfaces.IEntityToModelConversionService
import org.valvirix.utils.conversion.interfaces.IMatDateConversionService
import org.valvirix.utils.conversion.interfaces.IModelToEntityConversionService
import org.valvirix.utils.enums.ConversionRestriction
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.enums.ValidationDateType
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.exceptions.SportsclubException
import org.valvirix.utils.genericCrudl.models.AbstractModel
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.NamedLineModel
import org.valvirix.utils.tests.CurrentUserFactory

@SpringBootTest(classes = [ExampleApplication::class])
class ConversionServicesTest {
    @Autowired
    private lateinit var modelToEntity: IModelToEntityConversionService

    @Autowired
    private lateinit var entityToModel: IEntityToModelConversionService

    @Autowired
    private lateinit var entityToEntity: IEntityToEntityConversionService

    @Autowired
    private lateinit var matDateConversion: IMatDateConversionService

    class CourseEntity : IscEntity() {
        @Column
        override var id: String = ""
        @Column
        override var organisationId: String = ""
        @Column
        override var timestampCreated: Long = 0
        @Column
        override var timestampLastModified: Long = 0
        @Column
        var name: String? = null
        @Enumerated
        var feature: Feature = Feature.General
        /**
         * Ignored in both directions on the entity side: model-to-entity and entity-to-model both
         * leave it empty, but the entity-to-entity test still copies it.
         */
        @Column
        @RestrictEntityToModelConversion(ConversionRestriction.Ignore)
        @RestrictModelToEntityConversion(ConversionRestriction.Ignore)
        var secret: String = ""
        var note: String = ""
        @Column
        @ManyToOne
        var line: NamedLineModel? = null
        /**
         * Targets of the date conversion: the raw value goes into start and the formatted date
         * into startParsed.
         */
        var start: String = ""
        var startParsed: String = ""
    }

    class CourseModel : AbstractModel() {
        var name: String? = null
        var feature: Feature = Feature.General
        /**
         * Model-side ignore, so even a non-empty secret never reaches the entity.
         */
        @RestrictModelToEntityConversion(ConversionRestriction.Ignore)
        var secret: String = ""
        var note: String = ""
        var line: NamedLineModel? = null
    }

    @Test
    fun modelToEntity_copiesSameNamedFields() {
        val model = CourseModel().apply {
            id = "model-id"; name = "Yoga"; feature = Feature.Trainings; secret = "s"; note = "n"; line = NamedLineModel("x")
        }
        val entity = CourseEntity().apply { id = "entity-id" }
        // Both services take the model first and the entity second; the service alone decides the
        // direction of the copy.
        modelToEntity.convert(model, entity)

        // The target's own id "entity-id" survives, and secret, which is ignored, stays "".
        assertEquals(listOf("entity-id", "Yoga", Feature.Trainings, "", "n", null),
            listOf(entity.id, entity.name, entity.feature, entity.secret, entity.note, entity.line))

        // A null model field does not overwrite the entity: name keeps "Yoga" from the first
        // conversion.
        model.name = null
        modelToEntity.convert(model, entity)
        assertEquals("Yoga", entity.name)
    }

    @Test
    fun entityToModel_copiesColumnsOnly() {
        val entity = CourseEntity().apply {
            id = "entity-id"; name = "Yoga"; feature = Feature.Management; secret = "s"; note = "n"; line = NamedLineModel("x")
        }
        val model = CourseModel()
        entityToModel.convert(model, entity)

        // note has no @Column on the entity, so it stays "" on the model.
        assertEquals(listOf("entity-id", "Yoga", Feature.Management, "", "", null),
            listOf(model.id, model.name, model.feature, model.secret, model.note, model.line))
    }

    @Test
    fun entityToEntity_copiesPlainColumnsAndKeepsTargetOnNull() {
        val source = CourseEntity().apply { organisationId = "org"; name = null; secret = "s"; note = "n"; line = NamedLineModel("x") }
        val target = CourseEntity().apply { name = "kept" }
        entityToEntity.convert(source, target)

        // organisationId "org" is copied. The null name leaves "kept" in place, secret "s" crosses
        // despite Ignore, and note and line are not copied.
        assertEquals(listOf("org", "kept", "s", "", null),
            listOf(target.organisationId, target.name, target.secret, target.note, target.line))
    }

    /**
     * start is required and accepts any date. past and future are optional and range-checked
     * against the current time.
     */
    class PickerModel : AbstractModel() {
        @MatDateConversion(ValidationDateType.All)
        var start: String = ""
        @MatDateConversion(ValidationDateType.NowOrInPast, required = false)
        var past: String = ""
        @MatDateConversion(ValidationDateType.NowOrInFuture, required = false)
        var future: String = ""
    }

    @Test
    fun matDate_setsValueAndParsedDate() {
        val entity = CourseEntity()
        matDateConversion.convert(PickerModel().apply { start = "2022-07-30T00:00:00.000Z" }, entity, CurrentUserFactory.getCurrentUser())

        assertEquals("2022-07-30T00:00:00.000Z", entity.start)
        // The timestamp "2022-07-30T00:00:00.000Z" is formatted as day.month.year, giving
        // "30.07.2022".
        assertEquals("30.07.2022", entity.startParsed)
    }

    @Test
    fun matDate_rejectsMissingAndOutOfRangeDates() {
        val user = CurrentUserFactory.getCurrentUser()
        // An empty required start is refused; only the exception type Exception is pinned.
        assertThrows(Exception::class.java) { matDateConversion.convert(PickerModel(), CourseEntity(), user) }

        // A past value in 2999 breaks NowOrInPast and yields DateMustBeNowOrInPast.
        val futureInPast = PickerModel().apply { start = "2022-07-30T00:00:00.000Z"; past = "2999-01-01T00:00:00.000Z" }
        val futureException = assertThrows(SportsclubException::class.java) { matDateConversion.convert(futureInPast, CourseEntity(), user) }
        assertEquals(SportsclubExceptionI18nKey.DateMustBeNowOrInPast, futureException.i18nKey)

        // A future value in 2000 breaks NowOrInFuture and yields DateMustBeNowOrInFuture.
        val pastInFuture = PickerModel().apply { start = "2022-07-30T00:00:00.000Z"; future = "2000-01-01T00:00:00.000Z" }
        val exception = assertThrows(SportsclubException::class.java) { matDateConversion.convert(pastInFuture, CourseEntity(), user) }
        assertEquals(SportsclubExceptionI18nKey.DateMustBeNowOrInFuture, exception.i18nKey)
    }
}
