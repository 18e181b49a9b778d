/*
 * Fixes the inherited feature to Feature.Super, so subclasses run both AbstractFeature checks
 * against it without overriding anything.
 */
package org.valvirix.utils.features

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.services.interfaces.IPermissionService
import org.springframework.beans.factory.annotation.Autowired

abstract class SuperFeatureClass @Autowired constructor (
    permissionService: IPermissionService
): AbstractFeature(permissionService) {
    override val feature: Feature
        get() = Feature.Super
}
