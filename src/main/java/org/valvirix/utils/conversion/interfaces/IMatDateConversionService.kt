/*
 * Declares the same generic Model and IscEntity conversion but also passes the CurrentUser;
 * convert returns Unit, so any effect must reach an argument.
 */
package org.valvirix.utils.conversion.interfaces

import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser

interface IMatDateConversionService {
    fun <T: Model, U: IscEntity> convert(model: T, entity: U, currentUser: CurrentUser)
}
