/*
 * Plain exception for a denied request; its message defaults to empty.
 */
package org.valvirix.utils.exceptions

class UnauthorizedException(text: String = "") :
  Exception(text)
