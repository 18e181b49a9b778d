/*
 * Packs a list of file-name and content pairs into one in-memory ZIP archive and returns its
 * bytes, with entries in list order.
 */
package org.valvirix.utils.services

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.valvirix.utils.models.ZipModel
import org.valvirix.utils.services.interfaces.IZipService
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service

@Service
class ZipService : IZipService {
    private val logger = LoggerFactory.getLogger(javaClass)

    override fun zip(models: List<ZipModel>): ByteArray {
        logger.info("Zipping")
        val byteArrayOutputStream = ByteArrayOutputStream()
        val zipOutputStream = ZipOutputStream(byteArrayOutputStream)
        // Each putNextEntry closes the previous entry. A repeated file name makes putNextEntry
        // throw ZipException.
        models.forEach { model ->
            val zipEntry = ZipEntry(model.fileName)
            zipOutputStream.putNextEntry(zipEntry)
            zipOutputStream.write(model.content)
        }
        // Closing writes the archive's central directory, so the byte array is only a complete ZIP
        // after this call.
        zipOutputStream.close()
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the written
        // data.
        byteArrayOutputStream.close()
        return byteArrayOutputStream.toByteArray()
    }
}
