/*
 * Declares HashSaltModel creation for a given password or a generated one, default length 10.
 */
package org.valvirix.utils.services.password.interfaces

import org.valvirix.utils.models.HashSaltModel

interface IPasswordGeneratorService {
    fun generateNew(length: Int = 10): HashSaltModel
    fun generateByExisting(password: String): HashSaltModel
}
