package care.hime.myhime.data

/** Summary stats of a signal, computed from the full series. */
data class SignalStats(
    val mean: Double,
    val median: Double,
    val p95: Double,
    val min: Double,
    val max: Double,
)
