/*
 * Lists nineteen filter keys as plain constants; several share names with I18nKey constants, such
 * as Open, Paid and Cancelled, but belong to a separate type.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class FilterKey {
    Success,
    Failed,
    Inactive,
    Closed,
    Highlighted,
    Incoming,
    Outgoing,
    Invalid,
    Locked,
    WaitingForActivation,
    Enabled,
    Deleted,
    Open,
    OnGoing,
    Finished,
    Cancelled,
    Custom,
    Paid,
    Unpaid
}
