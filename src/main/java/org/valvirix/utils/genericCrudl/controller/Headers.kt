/*
 * Names the two request headers GenericController binds to userId and token.
 */
package org.valvirix.utils.genericCrudl.controller

import org.valvirix.utils.annotations.IscUtil

@IscUtil(ignoreForTesting = true)
object Headers {
    const val ID = "ID"
    const val Authorization = "Authorization"
}
