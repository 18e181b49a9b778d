/*
 * Ties each subclass to one Feature, which subclasses must supply. checkFeatureAndThrow passes the
 * user and that feature to the injected permission service. hasFeature asks the CurrentUser
 * directly, without the service.
 */
package org.valvirix.utils.features

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.serialization.JsonSerialization
import org.valvirix.utils.services.interfaces.IPermissionService
import org.springframework.beans.factory.annotation.Autowired

abstract class AbstractFeature @Autowired constructor (
    protected val service: IPermissionService
): JsonSerialization() {
    abstract val feature: Feature

    protected fun checkFeatureAndThrow(currentUser: CurrentUser) =
        service.checkFeatureAndThrow(currentUser, feature)

    fun hasFeature(currentUser: CurrentUser) =
        currentUser.hasFeature(feature)
}
