/*
 * Declares resizing of a nullable Base64 image string by size cap or height, and of a
 * BufferedImage to given dimensions.
 */
package org.valvirix.utils.services.interfaces

import java.awt.image.BufferedImage

interface IImageResizeService {
    fun resizeToPredefinedSize(base64String: String?, maxImageSize: Int = 4194303): String
    fun resizeToPredefinedHeight(base64String: String?, targetHeight: Int): BufferedImage?
    fun resize(bufferedImage: BufferedImage, height: Int, width: Int): BufferedImage
}
