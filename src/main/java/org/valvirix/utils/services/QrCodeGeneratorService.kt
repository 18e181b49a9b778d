/*
 * Renders a string as a QR code of the given width and height and returns that image as a string
 * from imageCodingService. QRGen writes the code into an in-memory stream. The bytes are read back
 * through ImageIO into a BufferedImage, which the encoding service can accept.
 */
package org.valvirix.utils.services

import java.io.ByteArrayInputStream

import javax.imageio.ImageIO

import net.glxn.qrgen.javase.QRCode

import org.valvirix.utils.services.interfaces.IImageCodingService
import org.valvirix.utils.services.interfaces.IQrCodeGeneratorService
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class QrCodeGeneratorService : IQrCodeGeneratorService {
    @Autowired
    private lateinit var imageCodingService: IImageCodingService

    private val logger = LoggerFactory.getLogger(javaClass)
    override fun generateAsImageString(data: String, width: Int, height: Int): String {
        // The full payload is logged at info level.
        logger.info("Generating QR code for '$data'")
        val byteArrayOutputStream = QRCode.from(data).withSize(width, height).stream()
        val byteArrayInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
        // ImageIO.read returns null if no registered reader recognises the bytes, and that null is
        // passed on to the encoder.
        val bufferedImage = ImageIO.read(byteArrayInputStream)

        return imageCodingService.encodeBufferedImageToString(bufferedImage)
    }

}
