package org.valvirix.utils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.springframework.http.HttpStatus
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.exceptions.SportsclubException

/**
 * Asserts that the call is refused by the expired licence, with status 500.
 */
fun assertLicenceExpired(call: () -> Any?) {
    // assertThrows fails if call returns normally or throws anything that is not a
    // SportsclubException.
    val exception = assertThrows(SportsclubException::class.java) { call() }
    assertEquals(SportsclubExceptionI18nKey.IscLicenceExpired, exception.i18nKey)
    // The status is read from the key itself, so this also pins the key's HTTP mapping.
    assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, exception.i18nKey.statusCode)
}
