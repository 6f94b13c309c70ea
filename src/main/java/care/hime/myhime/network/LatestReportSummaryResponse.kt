/*
 * Carries one summary of session measurements as immutable values, namely event counts, valid
 * hours, and mean, median and p95 figures for each measured quantity.
 */
package care.hime.myhime.network

/**
 * Only the two session dates are nullable and default to null, so every other property must be
 * given when it is built; as a data class, equality and copy cover all fields.
 */
data class LatestReportSummaryResponse(
    val first_session_date: String? = null,
    val last_session_date: String? = null,
    val ahi: Double,
    val apnea_count: Int,
    val hypopnea_count: Int,
    val total_events: Int,
    val valid_time_hours: Double,
    val mean_rr: Double,
    val mean_vt: Double,
    val mean_mv: Double,
    val median_ipap: Double,
    val median_epap: Double,
    val median_pressure_support: Double,
    val median_rr: Double,
    val p95_rr: Double,
    val median_vt: Double,
    val p95_vt: Double,
    val median_mv: Double,
    val p95_mv: Double,
    val p95_ipap: Double,
    val p95_epap: Double,
    val mean_ie_ratio: Double,
    val median_ie_ratio: Double,
    val p95_ie_ratio: Double,
    val mean_leak: Double,
    val median_leak: Double,
    val p95_leak: Double,
    val pressure_mean: Double,
    val pressure_median: Double,
    val pressure_p95: Double,
)
