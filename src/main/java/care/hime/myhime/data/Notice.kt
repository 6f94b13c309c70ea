package care.hime.myhime.data

/** How serious a dashboard notice is; it picks the notice's colours. */
enum class NoticeSeverity { Low, Moderate, High }

/** A message for the patient on the dashboard. */
data class Notice(
    val text: String,
    val severity: NoticeSeverity,
)
