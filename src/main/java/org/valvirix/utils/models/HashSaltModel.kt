/*
 * Groups a password with its hash and salt, all empty initially.
 */
package org.valvirix.utils.models

class HashSaltModel {
    var password: String = ""
    var hash: String = ""
    var salt: String = ""
}
