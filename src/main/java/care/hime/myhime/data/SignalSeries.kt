package care.hime.myhime.data

/** One signal channel across the session: downsampled chart points + summary stats. */
data class SignalSeries(
    val points: List<Float>,
    val stats: SignalStats,
    val durationMinutes: Double,
)
