/*
 * Counterpart to AbstractModel for kotlinx.serialization that implements Model directly, with the
 * same empty-string and zero defaults.
 */
package org.valvirix.utils.genericCrudl.models

import kotlinx.serialization.Serializable
import org.valvirix.utils.genericCrudl.interfaces.Model

@Serializable
abstract class IscModel : Model {
    override var id: String = ""
    override var organisationId: String = ""

    override var timestampCreated: Long = 0
    override var timestampLastModified: Long = 0
}
