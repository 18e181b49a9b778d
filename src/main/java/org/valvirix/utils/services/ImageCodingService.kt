/*
 * Converts between BufferedImage objects and Base64 PNG strings. Encoding writes PNG bytes with
 * ImageIO, Base64-encodes them and prefixes a data URL header. Decoding keeps only the text after
 * the last comma, so both prefixed and bare Base64 input work. The byte-array encoder goes through
 * the string form and back to return raw PNG bytes.
 */
package org.valvirix.utils.services

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.valvirix.utils.services.interfaces.IImageCodingService
import org.springframework.stereotype.Service

@Service
class ImageCodingService : IImageCodingService {

    private val header = "data:image/png;base64,"

    override fun decodeToBufferedImage(base64String: String): BufferedImage {
        val byteArray: ByteArray = base64ToByteArray(base64String)
        val targetStream = ByteArrayInputStream(byteArray)
        return targetStream.use {
            ImageIO.read(it)
        }
    }

    override fun encodeBufferedImageToString(bufferedImage: BufferedImage): String {
        // The stream is in memory and is closed by use once the Base64 text has been built from
        // its bytes.
        val imageString =  ByteArrayOutputStream().use {
            ImageIO.write(bufferedImage, "png", it)
            it.flush()
            Base64.getEncoder().encodeToString(it.toByteArray())
        }
        return if (imageString.startsWith(header)) imageString else header + imageString
    }

    override fun encodeBufferedImageToByteArray(bufferedImage: BufferedImage): ByteArray {
        val imageString = encodeBufferedImageToString(bufferedImage)
        return base64ToByteArray(imageString)
    }

    fun base64ToByteArray(base64String: String): ByteArray {
        // For example, "data:image/png;base64,iVBOR..." yields "iVBOR...", and a string with no
        // comma is decoded whole; invalid Base64 makes the decoder throw IllegalArgumentException.
        val imageString = base64String.split(",").last()
        return Base64.getDecoder().decode(imageString)
    }
}
