package org.valvirix.utils.models.filter

import org.valvirix.utils.annotations.GenerateTsModel

/**
 * One search hint: the id of the entity found and the name shown for it.
 */
@GenerateTsModel
class SearchHintModel(var id: String = "", var name: String = "")
