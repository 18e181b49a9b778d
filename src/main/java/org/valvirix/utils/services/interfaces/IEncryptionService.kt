/*
 * Declares three string-to-string encryption operations, one taking a salt.
 */
package org.valvirix.utils.services.interfaces

interface IEncryptionService {
    fun encrypt(plain: String, salt: String): String
    fun encrypt(plain: String): String
    fun encryptMD5(plain: String): String
}
