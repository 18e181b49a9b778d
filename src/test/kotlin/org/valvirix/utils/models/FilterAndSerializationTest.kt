/*
 * Checks three model helpers in isolation: turning filter options into filter parameters, the JSON
 * encode and decode helpers inherited from JsonSerialization, and the Aspects and NamedModel icon
 * collections. Each test builds its input inline and asserts only on public results, so no Spring
 * context or shared state is involved.
 */
package org.valvirix.utils.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.valvirix.utils.enums.AspectType
import org.valvirix.utils.enums.FilterKey
import org.valvirix.utils.enums.I18nKey
import org.valvirix.utils.enums.IconEnum
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.genericCrudl.models.Aspect
import org.valvirix.utils.genericCrudl.models.Aspects
import org.valvirix.utils.genericCrudl.services.filter.FilterParameterConverter
import org.valvirix.utils.models.filter.FilterOption
import org.valvirix.utils.models.filter.FilterOptions
import org.valvirix.utils.models.filter.KeyOption
import org.valvirix.utils.models.filter.ValueOption
import org.valvirix.utils.serialization.JsonSerialization

class FilterAndSerializationTest {
    @Test
    fun convertOnlyPreselected_keepsPreselectedKeysAndValues() {
        // Two option groups: in the first only Yoga and the Open key are preselected. The second
        // uses the class name Other, which no later lookup asks for, so its preselected Hall must
        // not leak into the TrainingEntity results.
        val options = FilterOptions(listOf(
            FilterOption("TrainingEntity", i18nKey = I18nKey.Trainings,
                values = listOf(ValueOption("Yoga", true, "id-1"), ValueOption("Pilates", false, "id-2")),
                keys = listOf(KeyOption(FilterKey.Open, true), KeyOption(FilterKey.Closed, false))),
            FilterOption("Other", i18nKey = I18nKey.Location, values = listOf(ValueOption("Hall", true, "id-3")))
        ))
        val parameters = FilterParameterConverter.convertOnlyPreselected(options)

        // Only preselected keys survive, so Closed, whose flag is false, is dropped while Open is
        // kept.
        assertEquals(listOf(FilterKey.Open), parameters.parameterKeys)
        assertTrue(parameters.hasFilterKey(FilterKey.Open))
        assertFalse(parameters.hasFilterKey(FilterKey.Closed))
        // Custom values are looked up by the class's simple name, matching the option's className
        // TrainingEntity. A class with no matching option, like String, yields an empty list
        // rather than null or an error.
        assertEquals(listOf("Yoga"), parameters.getAllCustomsByClassName(TrainingEntity::class))
        assertEquals(listOf("id-1"), parameters.getAllCustomsIdsByClassName(TrainingEntity::class))
        assertEquals(emptyList<String>(), parameters.getAllCustomsByClassName(String::class))
    }

    @Serializable
    data class Member(val name: String, val age: Int)

    /**
     * Wraps the inherited generic helpers in functions fixed to Member, so the tests can call them
     * without type arguments.
     */
    object MemberSerialization : JsonSerialization() {
        fun encodeMember(member: Member) = encode(member)
        fun decodeMember(data: String) = decode<Member>(data)
        fun encodeMembers(members: List<Member>) = encodeList(members)
        fun decodeMembers(data: String) = decodeList<Member>(data)
    }

    @Test
    fun jsonSerialization_roundTrips() {
        val anna = Member("Anna", 30)
        assertEquals("""{"name":"Anna","age":30}""", MemberSerialization.encodeMember(anna))
        // Decoding must also accept the JSON wrapped as a quoted, escaped JSON string and ignore
        // the text after it.
        assertEquals(anna, MemberSerialization.decodeMember("\"{\\\"name\\\":\\\"Anna\\\",\\\"age\\\":30}\" trailing"))

        // Quotes and backslashes in a value must survive a direct round trip, and also one where
        // the encoded text is first wrapped again as a JSON string literal.
        val quoted = Member("Anna \"A\" \\ B", 31)
        assertEquals(quoted, MemberSerialization.decodeMember(MemberSerialization.encodeMember(quoted)))
        assertEquals(quoted, MemberSerialization.decodeMember(JsonPrimitive(MemberSerialization.encodeMember(quoted)).toString()))

        val members = listOf(anna, Member("Ben", 40))
        assertEquals(members, MemberSerialization.decodeMembers(MemberSerialization.encodeMembers(members)))
    }

    @Test
    fun aspectsAndIcons() {
        val aspects = Aspects()
        aspects.addKey(Aspect(AspectType.SectionsToAdd, listOf("a")))
        aspects.addKey(Aspect(AspectType.SectionsToAdd, listOf("b")))
        assertTrue(aspects.hasKey(AspectType.SectionsToAdd))
        assertFalse(aspects.hasKey(AspectType.SetUserToEnabled))
        // Adding a second aspect of the same type does not replace the first: the lookup still
        // returns the list holding only a.
        assertEquals(listOf("a"), aspects.getKey<List<String>>(AspectType.SectionsToAdd)?.value)

        val model = NamedModel()
        model.addIcon(IconEnum.PAID)
        model.addIcon(IconEnum.DONE, I18nKey.Paid)
        // addIcon without a key takes the PAID icon's own settings, icon done with tooltip
        // PaidTooltip. With a key, the given key replaces only the i18n text, and icons keep
        // insertion order.
        assertEquals(listOf("done" to "PaidTooltip", "done" to "Paid"), model.icons.map { it.iconKey to it.i18nKey })
    }
}
