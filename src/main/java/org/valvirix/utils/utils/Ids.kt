/*
 * Supplies random UUID strings, random six-digit numbers and the all-zero UUID as a string.
 */
package org.valvirix.utils.utils

import java.util.UUID
import kotlin.random.Random
import org.valvirix.utils.annotations.IscUtil

@IscUtil(ignoreForTesting = true)
object Ids {
    fun getRandomId(): String = UUID.randomUUID().toString()
    /**
     * The upper bound is exclusive, so results run from 100000 to 999998.
     */
    fun getRandomIdentifier(): Int = Random.nextInt(100000, 999999)
    fun getEmptyUUID(): String = UUID(0L, 0L).toString()
}
