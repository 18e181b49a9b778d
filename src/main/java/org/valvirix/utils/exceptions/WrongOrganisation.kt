/*
 * Exception for access to another organisation; the message adds the given detail text.
 */
package org.valvirix.utils.exceptions

import org.valvirix.utils.models.CurrentUser

class WrongOrganisation(currentUser: CurrentUser, message: String) :
  Exception("Unauthorized organisation access. User ID: ${currentUser.organisationId} | $message")
