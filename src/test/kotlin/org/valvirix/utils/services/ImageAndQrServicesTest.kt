/*
 * Exercises the image encoding, resizing and QR-code services from a Spring context started on the
 * example application. Images come from a seeded random generator, are encoded to PNG data URLs
 * and are checked by decoding them back. The QR test reads its code back with ZXing to show the
 * text survives.
 */
package org.valvirix.utils.services

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.client.j2se.BufferedImageLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.awt.image.BufferedImage
import kotlin.random.Random
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.valvirix.utils.example.ExampleApplication
import org.valvirix.utils.services.interfaces.IImageCodingService
import org.valvirix.utils.services.interfaces.IImageResizeService
import org.valvirix.utils.services.interfaces.IQrCodeGeneratorService

@SpringBootTest(classes = [ExampleApplication::class])
class ImageAndQrServicesTest {
    @Autowired
    private lateinit var imageCodingService: IImageCodingService

    @Autowired
    private lateinit var imageResizeService: IImageResizeService

    @Autowired
    private lateinit var qrCodeGeneratorService: IQrCodeGeneratorService

    /**
     * The fixed seed 1 makes the pixels the same on every run, so size-dependent results repeat.
     */
    private fun noise(width: Int, height: Int) = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
        val random = Random(1)
        for (x in 0 until width) for (y in 0 until height) setRGB(x, y, random.nextInt(0xFFFFFF))
    }

    @Test
    fun imageCoding_roundTripsPng() {
        val image = noise(4, 3)
        val encoded = imageCodingService.encodeBufferedImageToString(image)
        assertTrue(encoded.startsWith("data:image/png;base64,"))

        // PNG is lossless, so a decoded pixel must equal the original exactly, here at (2, 1).
        val decoded = imageCodingService.decodeToBufferedImage(encoded)
        assertEquals(image.getRGB(2, 1), decoded.getRGB(2, 1))
        // The first four bytes of the raw array must be the PNG signature; and 0xFF turns Kotlin's
        // signed bytes into 0..255 before comparing.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code),
            imageCodingService.encodeBufferedImageToByteArray(image).take(4).map { it.toInt() and 0xFF })
    }

    @Test
    fun imageResize_toLengthAndHeight() {
        val encoded = imageCodingService.encodeBufferedImageToString(noise(200, 100))
        // The limit counts characters of the data URL, and the result must come back narrower than
        // the 200-pixel source.
        val resized = imageResizeService.resizeToPredefinedSize(encoded, 20_000)
        assertTrue(resized.length <= 20_000)
        assertTrue(imageCodingService.decodeToBufferedImage(resized).width < 200)
        // An image already at the limit comes back unchanged, and null input gives an empty
        // string.
        assertEquals(encoded, imageResizeService.resizeToPredefinedSize(encoded, encoded.length))
        assertEquals("", imageResizeService.resizeToPredefinedSize(null))

        // Scaling to height 50 keeps the 2:1 aspect ratio: 200x100 becomes 100x50. A null input
        // gives null here, not an empty string.
        val scaled = imageResizeService.resizeToPredefinedHeight(encoded, 50)!!
        assertEquals(listOf(100, 50), listOf(scaled.width, scaled.height))
        assertNull(imageResizeService.resizeToPredefinedHeight(null, 50))
    }

    @Test
    fun qrCode_decodesBackToText() {
        val qr = qrCodeGeneratorService.generateAsImageString("member-4711", 250, 250)
        assertTrue(qr.startsWith("data:image/png;base64,"))

        val image = imageCodingService.decodeToBufferedImage(qr)
        assertEquals(250, image.width)
        // HybridBinarizer turns the luminance source into black and white so MultiFormatReader can
        // locate and decode the code.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(BufferedImageLuminanceSource(image)))).text
        assertEquals("member-4711", text)
    }
}
