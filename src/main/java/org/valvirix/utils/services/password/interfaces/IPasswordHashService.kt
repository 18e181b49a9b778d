package org.valvirix.utils.services.password.interfaces

interface IPasswordHashService {
    /**
     * The implementation throws when either argument is empty.
     */
    fun calculateHash(password: String, salt: String): String
}
