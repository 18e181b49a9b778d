/*
 * Pairs raw byte content with a file name, both empty by default.
 */
package org.valvirix.utils.models

class ZipModel {
    var content: ByteArray = byteArrayOf()
    var fileName: String = ""
}
