/*
 * Holds one constant, Ignore, with no data or behaviour attached.
 */
package org.valvirix.utils.enums

enum class ConversionRestriction {
    Ignore
}
