/*
 * Builds a HashSaltModel holding a password, a fresh salt from Ids.getRandomId and the hash that
 * IPasswordHashService computes from both. generateNew makes a random password of letters and
 * digits with the requested length, while generateByExisting keeps the caller's password. Both
 * methods fill the password first, then the salt, then the hash, because the hash call reads the
 * two fields already set on the model.
 */
package org.valvirix.utils.services.password

import org.apache.commons.lang3.RandomStringUtils
import org.valvirix.utils.models.HashSaltModel
import org.valvirix.utils.services.password.interfaces.IPasswordGeneratorService
import org.valvirix.utils.services.password.interfaces.IPasswordHashService
import org.valvirix.utils.utils.Ids
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import java.security.SecureRandom

@Service
class PasswordGeneratorService : IPasswordGeneratorService {
    @Autowired
    private lateinit var passwordHashService: IPasswordHashService

    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    override fun generateNew(length: Int): HashSaltModel {
        logger.info("Generating password")

        val model = HashSaltModel()

        // Letters and digits drawn from a cryptographically strong source
        val password = RandomStringUtils.random(length, 0, 0, true, true, null, SecureRandom())
        model.password = password
        // A new salt on every call means the same password gives a different hash each time.
        model.salt = Ids.getRandomId()
        // With length 0 the password is empty, and PasswordHashService throws when it gets an
        // empty password.
        model.hash = passwordHashService.calculateHash(model.password, model.salt)

        return model
    }

    override fun generateByExisting(password: String): HashSaltModel {
        logger.info("Generating password")

        val model = HashSaltModel()

        model.password = password
        model.salt = Ids.getRandomId()
        model.hash = passwordHashService.calculateHash(model.password, model.salt)

        return model
    }
}
