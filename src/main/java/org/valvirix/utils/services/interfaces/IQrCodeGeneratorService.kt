/*
 * Declares encoding of data as an image string, 150 by 150 unless sizes are given.
 */
package org.valvirix.utils.services.interfaces

interface IQrCodeGeneratorService {
    fun generateAsImageString(data: String, width: Int = 150, height: Int = 150) : String
}
