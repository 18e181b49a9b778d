/*
 * Checks the password generation, hashing and encryption beans from a Spring context on the
 * example application. A generated hash must be reproducible from its password and salt. Salts
 * must differ between calls, and each service must refuse empty input.
 */
package org.valvirix.utils.services.password

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.services.interfaces.IEncryptionService
import org.valvirix.utils.services.password.interfaces.IMD5Service
import org.valvirix.utils.services.password.interfaces.IPasswordGeneratorService
import org.valvirix.utils.services.password.interfaces.IPasswordHashService

@SpringBootTest(classes = [ExampleApplication::class])
class PasswordServicesTest {
    @Autowired
    private lateinit var encryptionService: IEncryptionService

    @Autowired
    private lateinit var md5Service: IMD5Service

    @Autowired
    private lateinit var passwordHashService: IPasswordHashService

    @Autowired
    private lateinit var passwordGeneratorService: IPasswordGeneratorService

    @Test
    fun generateNew_hashReproducedFromPasswordAndSalt() {
        // Asks for a 16-character alphanumeric password whose hash calculateHash must reproduce
        // from the returned salt.
        val generated = passwordGeneratorService.generateNew(16)
        assertEquals(16, generated.password.length)
        assertTrue(generated.password.all { it.isLetterOrDigit() })
        assertEquals(generated.hash, passwordHashService.calculateHash(generated.password, generated.salt))

        // An existing password is kept as given and hashed with encrypt under a salt that is new
        // on every call.
        val existing = passwordGeneratorService.generateByExisting("secret")
        assertEquals("secret", existing.password)
        assertEquals(existing.hash, encryptionService.encrypt("secret", existing.salt))
        assertNotEquals(existing.salt, passwordGeneratorService.generateByExisting("secret").salt)
    }

    @Test
    fun encryption_pbkdf2AndMd5() {
        val hash = encryptionService.encrypt("secret", "salt")
        // The same password and salt always give the same 24-character hash. Without a salt, two
        // calls differ, so encrypt must choose its own salt each time.
        assertEquals(24, hash.length)
        assertEquals(hash, encryptionService.encrypt("secret", "salt"))
        assertNotEquals(encryptionService.encrypt("secret"), encryptionService.encrypt("secret"))
        // Expects the upper-case hex MD5 of abc.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", md5Service.calculateHash("abc"))
    }

    @Test
    fun emptyInput_throws() {
        // Empty MD5 input, an empty password and an empty salt all throw rather than producing a
        // hash.
        assertThrows(Exception::class.java) { md5Service.calculateHash("") }
        assertThrows(Exception::class.java) { passwordHashService.calculateHash("", "salt") }
        assertThrows(Exception::class.java) { passwordHashService.calculateHash("secret", "") }
        assertThrows(Exception::class.java) { passwordGeneratorService.generateByExisting("") }
    }
}
