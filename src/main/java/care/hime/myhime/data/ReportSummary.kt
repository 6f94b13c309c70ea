/*
 * Carries one read-only set of summary figures (session date range, event counts and many
 * aggregate readings) as a single value.
 */
package care.hime.myhime.data

/**
 * As a data class it gets value equality, copy and destructuring in parameter order, so reordering
 * parameters changes what destructuring callers receive; only the two dates may be null.
 */
data class ReportSummary(
    val firstSessionDate: String?,
    val lastSessionDate: String?,
    val ahi: Double,
    val apneaCount: Int,
    val hypopneaCount: Int,
    val totalEvents: Int,
    val validTimeHours: Double,
    val meanRr: Double,
    val meanVt: Double,
    val meanMv: Double,
    val medianIpap: Double,
    val medianEpap: Double,
    val medianPressureSupport: Double,
    val medianRr: Double,
    val p95Rr: Double,
    val medianVt: Double,
    val p95Vt: Double,
    val medianMv: Double,
    val p95Mv: Double,
    val p95Ipap: Double,
    val p95Epap: Double,
    val meanIeRatio: Double,
    val medianIeRatio: Double,
    val p95IeRatio: Double,
    val meanLeak: Double,
    val medianLeak: Double,
    val p95Leak: Double,
    val pressureMean: Double,
    val pressureMedian: Double,
    val pressureP95: Double
)
