/*
 * JSON-serializable entity base whose abstract id, organisation and timestamp fields match Model's
 * without implementing it. Image and document ids default to null unless overridden.
 */
package org.valvirix.utils.genericCrudl.models

import org.valvirix.utils.serialization.JsonSerialization

abstract class IscEntity : JsonSerialization() {
    var transientData: String = ""

    abstract var id: String
    abstract var organisationId: String
    abstract var timestampCreated: Long
    abstract var timestampLastModified: Long

    open val imageIdOptional: String?
        get() = null
    open val documentIdOptional: String?
        get() = null
}
