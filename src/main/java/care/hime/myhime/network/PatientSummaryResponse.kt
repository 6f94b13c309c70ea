package care.hime.myhime.network

/** All fields are optional. */
data class PatientSummaryResponse(
    val ahi: AhiResponse? = null,
    val rr: Float? = null,
    val apnea_count: Int? = null,
    val mode: String? = null,
    val pressures: PressuresResponse? = null,
    val notif: NotifResponse? = null,
)
