package care.hime.myhime.data

/** The flow, pressure and leak series; each may be absent. */
data class RawSignals(
    val flow: SignalSeries?,
    val pressure: SignalSeries?,
    val leak: SignalSeries?,
)
