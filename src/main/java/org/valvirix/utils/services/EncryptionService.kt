/*
 * Hashes strings in two ways. One is PBKDF2 with HMAC-SHA1 over a given or freshly generated salt,
 * returned as Base64. The other is an uppercase hexadecimal MD5 digest. Each call builds its own
 * key factory or digest, so calls share no state.
 */
package org.valvirix.utils.services

import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.xml.bind.DatatypeConverter
import org.valvirix.utils.services.interfaces.IEncryptionService
import org.valvirix.utils.utils.Ids
import org.springframework.stereotype.Service

@Service
class EncryptionService : IEncryptionService {

    override fun encrypt(plain: String, salt: String): String {
        // With 65536 iterations and a 128-bit key length, the hash is 16 bytes, which Base64 turns
        // into 24 characters ending in two '=' pad signs.
        val spec = PBEKeySpec(plain.toCharArray(), salt.toByteArray(), 65536, 128)
        val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val hash = keyFactory.generateSecret(spec).encoded
        val enc = Base64.getEncoder()
        return enc.encodeToString(hash)
    }

    override fun encrypt(plain: String): String {
        val salt = Ids.getRandomId()
        return encrypt(plain, salt)
    }

    override fun encryptMD5(plain: String): String {
        val messageDigest = MessageDigest.getInstance("MD5")
        val inputByteArray = plain.toByteArray()
        messageDigest.update(inputByteArray)
        val resultByteArray = messageDigest.digest()
        val result = DatatypeConverter.printHexBinary(resultByteArray)
        // An MD5 digest is 16 bytes, so the result is always 32 hexadecimal characters.
        return result.toUpperCase(Locale.ROOT)
    }
}
