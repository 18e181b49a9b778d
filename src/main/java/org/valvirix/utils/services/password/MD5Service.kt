/*
 * Rejects empty input, then passes the MD5 hashing to the injected IEncryptionService and returns
 * its result unchanged.
 */
package org.valvirix.utils.services.password

import org.valvirix.utils.services.interfaces.IEncryptionService
import org.valvirix.utils.services.password.interfaces.IMD5Service
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class MD5Service : IMD5Service {
    @Autowired
    private lateinit var encryptionService: IEncryptionService

    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    override fun calculateHash(plain: String): String {
        logger.info("Calculating MD5 hash")
        // The log line above runs first, so empty input is still logged before this plain
        // Exception stops it from reaching the encryption service.
        if (plain.isEmpty()) throw Exception("Input is empty")
        return encryptionService.encryptMD5(plain)
    }
}
