/*
 * Declares a generic Model and IscEntity conversion; convert returns Unit, so any effect must land
 * in an argument.
 */
package org.valvirix.utils.conversion.interfaces

import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity

interface IEntityToModelConversionService {
    fun <T: Model, U: IscEntity> convert(model: T, entity: U)
}
