/*
 * Checks that salt and password are non-empty, then passes salted encryption to the injected
 * IEncryptionService and returns its string. The salt is checked first, so when both are empty the
 * error names the salt.
 */
package org.valvirix.utils.services.password

import org.valvirix.utils.services.interfaces.IEncryptionService
import org.valvirix.utils.services.password.interfaces.IPasswordHashService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class PasswordHashService : IPasswordHashService {
    @Autowired
    private lateinit var encryptionService: IEncryptionService

    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    override fun calculateHash(password: String, salt: String): String {
        logger.info("Calculating hash")

        if (salt.isEmpty()) throw Exception("Salt is empty")
        if (password.isEmpty()) throw Exception("Password is empty")

        return encryptionService.encrypt(password, salt)
    }
}
