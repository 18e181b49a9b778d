/*
 * Checks that DataComparatorUtil accepts equal entities and equal entity and model pairs, and
 * throws when a compared field differs. Trainings come from one helper so only the changed field
 * differs. A local entity with a byte-array column checks that arrays are compared by content.
 */
package org.valvirix.utils.tests.util

import javax.persistence.Column
import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.example.TrainingModel
import org.valvirix.utils.genericCrudl.models.IscEntity

class DataComparatorUtilTest {
    /**
     * Fixes id, organisation and creation time, so two calls differ only in the name passed.
     */
    private fun training(name: String) = TrainingEntity().apply { id = "t-1"; organisationId = "org-1"; this.name = name; timestampCreated = 5 }

    /**
     * The byte array is marked as a persisted column. The other IscEntity members get fixed
     * values, so only the data can differ between two instances.
     */
    class PhotoEntity(@field:Column var data: ByteArray) : IscEntity() {
        override var id = "p-1"
        override var organisationId = "org-1"
        override var timestampCreated = 0L
        override var timestampLastModified = 0L
    }

    @Test
    fun compare_equalPassesAndDifferingFieldThrows() {
        assertDoesNotThrow { DataComparatorUtil.compareEntitiesAndThrow(training("Yoga"), training("Yoga")) }
        val model = TrainingModel().apply { id = "t-1"; organisationId = "org-1"; name = "Yoga"; timestampCreated = 5 }
        assertDoesNotThrow { DataComparatorUtil.compareEntityAndModelAndThrow(training("Yoga"), model) }

        assertThrows(Exception::class.java) { DataComparatorUtil.compareEntitiesAndThrow(training("Yoga"), training("Pilates")) }
        model.name = "Pilates"
        assertThrows(Exception::class.java) { DataComparatorUtil.compareEntityAndModelAndThrow(training("Yoga"), model) }
        val bytes = byteArrayOf(0x00, 0xC3.toByte())
        // A copy is a different array with the same bytes, so this passes only if arrays are
        // compared by content; changing one byte must throw.
        assertDoesNotThrow { DataComparatorUtil.compareEntitiesAndThrow(PhotoEntity(bytes), PhotoEntity(bytes.copyOf())) }
        assertThrows(Exception::class.java) {
            DataComparatorUtil.compareEntitiesAndThrow(PhotoEntity(bytes), PhotoEntity(byteArrayOf(0x00, 0xFF.toByte())))
        }
        assertThrows(Exception::class.java) {
            // A blank entity compared with one that has only organisationId set must also throw,
            // so an unset field on one side counts as a difference.
            DataComparatorUtil.compareEntitiesAndThrow(TrainingEntity(), TrainingEntity().apply { organisationId = "org-1" })
        }
    }
}
