/*
 * Declares conversion from a Base64 string to a BufferedImage, and back to a string or byte array.
 */
package org.valvirix.utils.services.interfaces

import java.awt.image.BufferedImage

interface IImageCodingService {
    fun decodeToBufferedImage(base64String: String): BufferedImage
    fun encodeBufferedImageToString(bufferedImage: BufferedImage): String
    fun encodeBufferedImageToByteArray(bufferedImage: BufferedImage): ByteArray
}
