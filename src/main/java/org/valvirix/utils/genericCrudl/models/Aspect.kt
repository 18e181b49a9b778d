/*
 * Typed key/value pair keyed by AspectType and collected in Aspects; value may stay null.
 */
package org.valvirix.utils.genericCrudl.models

import org.valvirix.utils.enums.AspectType

class Aspect<T>(
    var key: AspectType,
    var value: T? = null
)
