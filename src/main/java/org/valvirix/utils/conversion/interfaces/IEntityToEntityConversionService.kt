/*
 * Declares one entity-to-entity conversion; convert returns Unit, so any result must change an
 * argument.
 */
package org.valvirix.utils.conversion.interfaces

import org.valvirix.utils.genericCrudl.models.IscEntity

interface IEntityToEntityConversionService {
    fun convert(source: IscEntity, target: IscEntity)
}
