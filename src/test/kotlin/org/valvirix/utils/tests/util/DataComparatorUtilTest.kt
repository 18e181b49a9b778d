package org.valvirix.utils.tests.util

import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.example.TrainingModel

class DataComparatorUtilTest {
    private fun training(name: String) = TrainingEntity().apply { id = "t-1"; organisationId = "org-1"; this.name = name; timestampCreated = 5 }

    @Test
    fun compare_equalPassesAndDifferingFieldThrows() {
        assertDoesNotThrow { DataComparatorUtil.compareEntitiesAndThrow(training("Yoga"), training("Yoga")) }
        val model = TrainingModel().apply { id = "t-1"; organisationId = "org-1"; name = "Yoga"; timestampCreated = 5 }
        assertDoesNotThrow { DataComparatorUtil.compareEntityAndModelAndThrow(training("Yoga"), model) }

        assertThrows(Exception::class.java) { DataComparatorUtil.compareEntitiesAndThrow(training("Yoga"), training("Pilates")) }
        model.name = "Pilates"
        assertThrows(Exception::class.java) { DataComparatorUtil.compareEntityAndModelAndThrow(training("Yoga"), model) }
        assertThrows(Exception::class.java) {
            DataComparatorUtil.compareEntitiesAndThrow(TrainingEntity(), TrainingEntity().apply { organisationId = "org-1" })
        }
    }
}
