/*
 * Immutable detail-screen snapshot where the summary and the raw signals each keep their own
 * loading flag and error, so one can fail alone.
 */
package care.hime.myhime.ui.reports

import care.hime.myhime.data.RawSignals
import care.hime.myhime.data.ReportSummary

data class ReportDetailUiState(
    val summary: ReportSummary? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val rawSignals: RawSignals? = null,
    val isLoadingRawSignals: Boolean = false,
    val rawSignalsErrorMessage: String? = null
)
