/*
 * Rejects use once a fixed licence expiry date has passed, by asking the injected date conversion
 * service whether that date lies in the past. The current user is not consulted for the decision
 * and is only included in the thrown SportsclubException with the IscLicenceExpired key.
 */
package org.valvirix.utils.genericCrudl.services

import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.exceptions.SportsclubException
import org.valvirix.utils.genericCrudl.services.interfaces.ILicenseValidatorService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class LicenseValidatorService @Autowired constructor(
    private val dateConversionService: IDateConversionService
) : ILicenseValidatorService {
    override fun checkIfValidAndThrow(currentUser: CurrentUser) {
        val licenceExpired = dateConversionService.isGivenDateInPast("31.12.2022")

        if (licenceExpired) {
            throw SportsclubException(SportsclubExceptionI18nKey.IscLicenceExpired, currentUser, this::class, "License expired for ISC utils")
        }
    }
}
