/*
 * Enumerates translation keys, each carrying a German text in de and an English text in en. The
 * first groups pass both texts explicitly, while every constant from Result onward relies on the
 * empty-string defaults. Declaration order fixes each constant's ordinal and its position in
 * entries, so inserting or moving a constant shifts the ordinals of all constants after it. The
 * properties are var, so a write changes the single shared constant for every caller.
 */
package org.valvirix.utils.enums

import org.valvirix.utils.annotations.GenerateTsModel
import org.valvirix.utils.annotations.I18nKeys

@I18nKeys
@GenerateTsModel
enum class I18nKey(
    var de: String = "",
    var en: String = ""
) {

    // Weekdays
    MONDAY("MO", "MON"),
    TUESDAY("DI", "TUE"),
    WEDNESDAY("MI", "WED"),
    THURSDAY("DO", "THU"),
    FRIDAY("FR", "FRI"),
    SATURDAY("SA", "SAT"),
    SUNDAY("SO", "SUN"),

    Never("Niemals","Never"),
    AutomaticCreatedBy("Automatisch erstellt von", "Automatic Created By"),

    // Banktransactions
    Activation("Aktivierung", "Activation"),
    /**
     * The constant names are shorter than their texts: Semester carries the costs wording, and
     * SemesterAndActivation joins the Semester and Activation labels with a plus.
     */
    Semester("Semesterkosten", "Semester Costs"),
    SemesterAndActivation("Semesterkosten + Aktivierung", "Semester Costs + Activation"),
    SemesterNotification("Semesterkosten-Erinnerung", "Semester Costs Reminder"),
    NewMemberCard("Neue Mitgliedskarte", "New Member Card"),
    AccountBalance("Guthabenaufladung", "Credit Top-Up"),
    CustomOutgoing("SAMPLECLUB Rechnung", "SAMPLECLUB Receipt"),
    CustomIncoming("Eingehende Rechnung", "Incoming Receipt"),
    /**
     * This constant has the same text in both languages.
     */
    TrainerPaycheck("PRAE", "PRAE"),

    // Organisations
    Member("Mitglied","MEMBER"),
    Supplier("Extern", "Supplier"),
    Honorary("Ehrenmitglied", "Honorary"),

    // Features
    General("Allgemein", "General"),
    Admin("Admin", "Admin"),

    Trainer("Trainer", "Trainer"),
    Management("Verwaltung", "Management"),
    Finance("Finanzen", "Finance"),
    SuperAdmin("Super Admin", "Super Admin"),

    // Setting Tabs & drawers
    None("Keine Bezahlung", "No Payment"),
    Paying("Zahlend", "Paying"),
    Subscriber("Abonnent", "Subscriber"),
    Discount("Ermäßigung", "Discount"),
    Refund("Rückerstattung", "Refund"),

    // Statuende
    Open("Offen", "Open"),
    InProgress("In Bearbeitung", "In Progress"),
    Implemented("Implementiert", "Implemented"),
    Archive("Archiviert", "Archive"),
    Done("Erledigt", "Done"),
    Rejected("Abgelehnt", "Rejected"),
    Tested("Getestet", "Tested"),
    Feedback("Wartet auf Feedback", "Feedback"),


    // Additional Labels
    LoginAttempts("Loginversuche", "Login Attempts"),
    Cancelled("Storniert", "Cancelled"),


    /**
     * From here to the end no constant passes arguments, so de and en are empty for all of them.
     */
    Result,

    // ENUMS
    PowerOff,
    Cronjobs,
    BankFilter,
    PaymentStatus,
    TransactionType,
    SupplierType,
    AccountNumberType,
    BankType,
    FilterKey,
    HelpBoardType,
    HelpBoardStatus,
    Sections,
    ReceiptType,
    ReceiptStatus,
    SemesterStatus,
    TrainingStatus,

    // TABS
    SmartHome,
    SmartHomes,
    SmartMeter,
    SmartMeters,
    ElectricalDevice,
    ElectricalDevices,
    PowerStorage,
    PowerStorages,
    PowerUnit,
    PowerUnits,
    PowerCharger,
    PowerChargers,

    // Account Status
    UserStatus,


    Trainers,

    /**
     * IconEnum pairs many of these keys, such as Minor and the tooltip constants, with an icon
     * string.
     */
    CronjobFailed,
    Minor,
    WaitingForActivationTooltip,
    BeenHereTooltip,
    PauseTooltip,
    LockTooltip, DeleteTooltip,
    VacationTooltip,
    DoneTooltip,
    PaidTooltip,
    ErrorTooltip,
    InvalidTransferTooltip,
    CancelTooltip,
    CancelledTooltip,
    CloseTooltip,
    NewTooltip,
    BrokenTooltip,
    BackTooltip,
    ForwardTooltip,
    IncomingTooltip,
    OutgoingTooltip,
    DatabaseChangeTooltip,
    TestedTooltip,
    RejectedTooltip,
    InProgressTooltip,
    OnGoingTooltip,
    FeedbackTooltip,
    CriticalTooltip,
    BugTooltip,
    StatusTooltip, TypeTooltip, UserTooltip, SectionTooltip,
    Comment, FeatureTooltip,
    TrainingTodayTooltip,
    UploadedTooltip,
    MessageTooltip,
    HelpTooltip,
    UnassignedTooltip,
    EuroTooltip,
    LinkTooltip,

    ActiveSemesterTooltip,
    OpenSemesterTooltip,
    FinishedSemesterTooltip,


    InactiveTooltip,

    ShowDetails,
    WaitingForTrainer,
    DocumentUploaded,
    Paid,
    AssignTrainingToMe,
    Release,
    Detach,
    CancelTraining,

    MoveToTrainingsPool, SemesterStarted, OpenInNewTab, Section, NoSemesters, Vacation, MyTraining,Receipt,

    AccountNumber,
    MemberID,
    Inventory,
    Inactive,
    ValidBankData,
    InvalidBankData,
    Highlighted,
    Activity,
    Bank,
    BankConnection,
    Employee, LastLogin, NewsletterSubscribed, AmountTicketsManuallyAssigned, MemberInformation, Ticket, Transaction,
    Closed, Home,Trainings, Location, Training, Paycheck, Organisation, ErrorLog, Started, Finished, NoEntries, NoTransactions, NoTrainings, WantToOrderCard, WantToGiftCard, ImageAvailable, InTrainingPool,
    /**
     * The trailing comma after the last entry is allowed because no member body follows the
     * entries.
     */
    ReceiptsAssignedToAccountNumber,
}
