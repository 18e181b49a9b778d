/*
 * Declares the same generic (model, entity) signature as IEntityToModelConversionService;
 * returning Unit, its effects can only reach the arguments.
 */
package org.valvirix.utils.conversion.interfaces

import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity

interface IModelToEntityConversionService {
    fun <T: Model, U: IscEntity> convert(model: T, entity: U)
}
