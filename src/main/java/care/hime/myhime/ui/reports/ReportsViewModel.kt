package care.hime.myhime.ui.reports

/**
 * 3_000 ms gives three seconds between analysis polls.
 */
private const val AnalysisPollInterval = 3_000L

/**
 * 60_000 ms gives one minute between refreshes.
 */
private const val RefreshInterval = 60_000L
