/*
 * Carries an i18n key, a message text and an internal-error flag.
 */
package org.valvirix.utils.models

import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
class ExceptionMessage(
    var i18nKey: String,
    var message: String,
    var internalError: Boolean,
)
