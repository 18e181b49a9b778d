/*
 * Names four aspect kinds as plain constants with no data or behaviour.
 */
package org.valvirix.utils.enums

enum class AspectType {
    CalculateSemesterCosts,
    SectionsToAdd,
    SectionsToRemove,
    SetUserToEnabled
}
