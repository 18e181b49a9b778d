package org.valvirix.utils.services.password.interfaces

interface IMD5Service {
    /**
     * The implementation throws when the input is empty.
     */
    fun calculateHash(plain: String): String
}
