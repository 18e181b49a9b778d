/*
 * Declares packing of a list of ZipModel entries into one byte array.
 */
package org.valvirix.utils.services.interfaces

import org.valvirix.utils.models.ZipModel

interface IZipService {
    fun zip(models: List<ZipModel>): ByteArray
}
