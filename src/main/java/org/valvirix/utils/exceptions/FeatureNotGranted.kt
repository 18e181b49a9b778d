/*
 * Exception naming the user ID, organisation ID and feature name when a user lacks that feature.
 */
package org.valvirix.utils.exceptions

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.models.CurrentUser

class FeatureNotGranted(currentUser: CurrentUser, feature: Feature) :
  Exception("User ID '${currentUser.userId}' | Organisation ID '${currentUser.organisationId}' not granted for feature '${feature.name}'")
