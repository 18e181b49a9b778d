/*
 * Shrinks Base64 images in one of two ways. The first shrinks an image step by step until its
 * encoded string fits a character limit. The second scales it once to a target height, with the
 * width derived from the aspect ratio. Both decode through the injected image coding service and
 * scale with imgscalr. The size path also re-encodes each step as a PNG data URL.
 */
package org.valvirix.utils.services

import java.awt.image.BufferedImage
import org.imgscalr.Scalr
import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.services.interfaces.IImageCodingService
import org.valvirix.utils.services.interfaces.IImageResizeService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ImageResizeService : IImageResizeService {

    /**
     * Spring sets this field after construction, so calling either resize path before injection
     * throws UninitializedPropertyAccessException.
     */
    @Autowired
    private lateinit var imageCodingService: IImageCodingService

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun resizeToPredefinedSize(base64String: String?, maxImageSize: Int): String {
        if (base64String == null) {
            return ""
        }
        var newBase64String: String = base64String
        // Empty input comes back as it is, and input already within the limit is also returned
        // unchanged, without re-encoding.
        if (newBase64String.isEmpty()) return base64String
        val sourceImage = imageCodingService.decodeToBufferedImage(base64String)
        var newImage: BufferedImage = sourceImage
        var lastSize = 0
        // The length compared includes the data URL header. Each pass scales both sides to 75%, so
        // 800x600 becomes 600x450 and then 450x337.
        while (newBase64String.length > maxImageSize) {
            logger.info("Resizing image to length '${newBase64String.length}'")
            newImage = resize(
                bufferedImage = newImage,
                height = (newImage.height * 0.75).toInt(),
                width = (newImage.width * 0.75).toInt()
            )
            newBase64String = imageCodingService.encodeBufferedImageToString(newImage)
            // lastSize starts at 0, so the first pass cannot match. If two passes in a row give
            // the same length, that string is returned even if it is still over maxImageSize.
            if (newBase64String.length == lastSize) {
                logger.info("Minimum image size reached '${newBase64String.length}'")
                return newBase64String
            } else {
                lastSize = newBase64String.length
            }
        }
        logger.info("New file length '${newBase64String.length}'")
        return newBase64String
    }

    override fun resizeToPredefinedHeight(base64String: String?, targetHeight: Int): BufferedImage? {
        if (base64String == null) {
            return null
        }
        val sourceImage = imageCodingService.decodeToBufferedImage(base64String)
        // For example, a 1000x500 image with targetHeight 250 gives a division of 2.0 and a new
        // width of 500.
        val division = sourceImage.height.toDouble() / targetHeight
        val newWidth = (sourceImage.width / division).toInt()
        val newImage: BufferedImage = resize(
            bufferedImage = sourceImage,
            height = targetHeight,
            width = newWidth
        )
        return newImage
    }

    /**
     * Scalr's automatic mode fits the image inside the given bounds and keeps the source aspect
     * ratio, so the result may not be exactly width by height; OP_ANTIALIAS smooths it after
     * scaling.
     */
    @IgnoreForTestVerification
    override fun resize(bufferedImage: BufferedImage, height: Int, width: Int): BufferedImage =
        Scalr.resize(
            bufferedImage,
            Scalr.Method.AUTOMATIC,
            Scalr.Mode.AUTOMATIC,
            width,
            height,
            Scalr.OP_ANTIALIAS
        )
}
