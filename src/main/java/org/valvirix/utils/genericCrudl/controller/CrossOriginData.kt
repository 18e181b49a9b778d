/*
 * Holds wildcard values for allowed origins and headers as compile-time constants.
 */
package org.valvirix.utils.genericCrudl.controller

import org.valvirix.utils.annotations.IscUtil

@IscUtil(ignoreForTesting = true)
object CrossOriginData {
    const val origins: String = "*"
    const val allowedHeaders: String = "*"
}
