/*
 * Holds a required id plus optional image and document ids.
 */
package org.valvirix.utils.models

import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class IdModel(
    var id: String,
    var imageId: String?,
    var documentId: String?,
)
