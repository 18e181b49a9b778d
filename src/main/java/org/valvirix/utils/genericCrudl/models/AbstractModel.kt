/*
 * Base for models that implement Model through Abstract, giving each field a default so subclasses
 * need no constructor arguments.
 */
package org.valvirix.utils.genericCrudl.models

import org.valvirix.utils.genericCrudl.interfaces.Abstract

abstract class AbstractModel : Abstract {
    override var id: String = ""
    override var organisationId: String = ""

    override var timestampCreated: Long = 0
    override var timestampLastModified: Long = 0
}
