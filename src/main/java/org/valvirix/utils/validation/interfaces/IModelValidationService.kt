/*
 * Declares a single Unit-returning check that takes a whole Model.
 */
package org.valvirix.utils.validation.interfaces

import org.valvirix.utils.genericCrudl.interfaces.Model

interface IModelValidationService {

    fun checkModelByAnnotationAndThrow(model: Model)
}
