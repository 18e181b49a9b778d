/*
 * Enumerates the error keys that SportsclubException carries, each paired with the HttpStatus it
 * maps to. Entries without an argument fall back to BAD_REQUEST; others pick INTERNAL_SERVER_ERROR
 * or UNAUTHORIZED.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.I18nKeys
import org.springframework.http.HttpStatus

@I18nKeys
enum class SportsclubExceptionI18nKey(var statusCode: HttpStatus = HttpStatus.BAD_REQUEST) {
  // Organisation Subscription
  IscLicenceExpired(statusCode = HttpStatus.INTERNAL_SERVER_ERROR),

  // General
  NoValidParentDataForMinor(),
  /**
   * Default key of SportsclubException, so an exception raised without a key maps to status 500.
   */
  InternalServerError(statusCode = HttpStatus.INTERNAL_SERVER_ERROR),
  Unauthorized(statusCode = HttpStatus.UNAUTHORIZED),

  // Auth
  WrongPasswordOrEmail(statusCode = HttpStatus.UNAUTHORIZED),
  /**
   * The account and organisation states here answer 401, the same status as a wrong password.
   */
  UserDeletedOrLocked(statusCode = HttpStatus.UNAUTHORIZED),
  UnknownEmail(statusCode = HttpStatus.UNAUTHORIZED),
  OrganisationDeleted(statusCode = HttpStatus.UNAUTHORIZED),
  OrganisationLocked(statusCode = HttpStatus.UNAUTHORIZED),
  YourAccountHasBeenSuspended(statusCode = HttpStatus.UNAUTHORIZED),

  // Devices
  ReceiptsStillAssigned(),

  // Organisation
  BankHasInvalidData(),
  /**
   * Empty parentheses keep the default statusCode, BAD_REQUEST, which is 400.
   */
  DateMustBeNowOrInFuture(),
  StepsToReproduceMissing(),
  ReceiptIndexNotFound(),

  // Terms
  DateMustBeNowOrInPast(),
  SemesterStartDateMustBeBehindActiveSemesterEndDate(),
  SemesterStartDateMustBeBeforeEndDate(),
  SemesterStartDateMustBeEqualOrBehindReceiptSendDate(),
  SemesterHasActiveSemester(),
  EndDateMustBeInFuture(),

  // Trainings
  TrainerIsOnVacation(),

  // Common
  NoApplicationAccess(),
  NoSemesterStarted(),
  WrongTrainingStatus(),
  EmployeeIsNoTrainer(),
  OpenSemesterAlreadyExisting(),
  ActiveSemesterAlreadyExisting(),

  // Data Migration
  DataMigrationImport()
}
