/*
 * Common fields of every model: id, organisation, and creation and modification timestamps.
 */
package org.valvirix.utils.genericCrudl.interfaces

interface Model {
    var id: String
    var organisationId: String
    var timestampCreated: Long
    var timestampLastModified: Long
}
