/*
 * Pairs each icon constant with an I18nKey label key and an icon-name string in iconKey. Kotlinx
 * serialization encodes these constants by their names, so renaming one changes its serialized
 * form. ARCHIVE is the only constant whose key has non-empty de and en texts; every other key
 * referenced here falls back to I18nKey's empty defaults.
 */
package org.valvirix.utils.enums

import kotlinx.serialization.Serializable
import org.valvirix.utils.annotations.GenerateTsModel

@GenerateTsModel
@Serializable
enum class IconEnum(var i18nKey: I18nKey, var iconKey: String) {
    POWER_OFF(I18nKey.PowerOff, "power_off"),
    ARCHIVE(I18nKey.Archive, "inventory_2"),
    MINOR(I18nKey.Minor, "escalator_warning"),
    BEEN_HERE(I18nKey.BeenHereTooltip, "beenhere"),
    PAUSE(I18nKey.PauseTooltip, "pause"),
    LOCK(I18nKey.LockTooltip, "lock"),
    /**
     * DELETE, CLOSE and REJECTED all use "close", and other icon strings repeat too, as with PAID
     * and DONE, so an iconKey cannot identify a single constant.
     */
    DELETE(I18nKey.DeleteTooltip, "close"),
    VACATION(I18nKey.VacationTooltip, "beach_access"),
    PAID(I18nKey.PaidTooltip, "done"),
    DONE(I18nKey.DoneTooltip, "done"),
    ERROR(I18nKey.ErrorTooltip, "error"),
    INVALID_TRANSFER(I18nKey.InvalidTransferTooltip, "error"),
    CANCEL(I18nKey.CancelTooltip, "cancel"),
    CANCELLED(I18nKey.CancelledTooltip, "cancel"),
    CLOSE(I18nKey.CloseTooltip, "close"),
    NEW(I18nKey.NewTooltip, "fiber_new"),
    BROKEN(I18nKey.BrokenTooltip, "dangerous"),
    BACK(I18nKey.BackTooltip, "arrow_back"),
    FORWARD(I18nKey.ForwardTooltip, "arrow_forward"),
    INCOMING(I18nKey.IncomingTooltip, "arrow_back"),
    OUTGOING(I18nKey.OutgoingTooltip, "arrow_forward"),
    DATABASE_CHANGE(I18nKey.DatabaseChangeTooltip, "storage"),
    TESTED(I18nKey.TestedTooltip, "thumb_up"),
    REJECTED(I18nKey.RejectedTooltip, "close"),
    IN_PROGRESS(I18nKey.InProgressTooltip, "play_arrow"),
    ONGOING(I18nKey.OnGoingTooltip, "hourglass_top"),
    FEEDBACK(I18nKey.FeedbackTooltip, "feedback"),
    CRITICAL(I18nKey.CriticalTooltip, "priority_high"),
    BUG(I18nKey.BugTooltip, "bug_report"),
    COMMENT(I18nKey.Comment, "comment"),
    FEATURE(I18nKey.FeatureTooltip, "grade"),
    TRAINING_TODAY(I18nKey.TrainingTodayTooltip, "event"),
    UPLOADED(I18nKey.UploadedTooltip, "file_upload"),
    MESSAGE(I18nKey.MessageTooltip, "chat_bubble"),
    UNASSIGNED(I18nKey.UnassignedTooltip, "person_off"),
    HELP(I18nKey.HelpTooltip, "help"),
    EURO(I18nKey.EuroTooltip, "euro_symbol"),
    LINK(I18nKey.LinkTooltip, "link"),
    USER(I18nKey.UserTooltip, "person"),
    SECTION(I18nKey.SectionTooltip, "home"),
    /**
     * BUG_ADB reuses BugTooltip with a different icon, so looking up a constant by its I18nKey is
     * ambiguous.
     */
    BUG_ADB(I18nKey.BugTooltip, "adb"),
    STATUS(I18nKey.StatusTooltip, "lightbulb"),
    TYPE(I18nKey.TypeTooltip, "language"),
}
