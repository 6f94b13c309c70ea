package care.hime.myhime.navigation

/**
 * Navigation route constants.
 */
object Screen {

    // Auth
    const val PhoneEntry = "phone_entry"
    /**
     * These values are the route strings themselves; changing one changes every route built from
     * it.
     */
    const val OtpVerify = "otp_verify"
    const val ProfileSetup = "profile_setup"
    const val ConnectStorage = "connect_storage"

    // Main
    const val Home = "home"
    const val Reports = "reports"
    const val Profile = "profile"

    // Reports
    const val ReportDetail = "report_detail"
    const val ReviewUpload = "review_upload"

    // Navigation arg keys
    const val ReportSourceArg = "source"

    /** Value for [ReportSourceArg] that selects the latest session. */
    const val ReportSourceLatestSession = "latest_session"
}
