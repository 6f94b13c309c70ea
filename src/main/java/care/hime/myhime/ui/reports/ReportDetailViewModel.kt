/*
 * Loads the latest report summary and raw signals from a repository and publishes both through one
 * state flow for the detail screen. Each load sets its loading flag and clears its error at once,
 * then finishes in a viewModelScope coroutine that merges the result into the current state. The
 * IfNeeded variants start a load only when nothing is loaded yet and none is in flight, so
 * repeated calls don't send duplicate requests.
 */
package care.hime.myhime.ui.reports

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.ReportsRepository
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReportsRepository(
        NetworkModule.reportsApi,
        NetworkModule.uploadApi
    )

    private val _uiState = MutableStateFlow(ReportDetailUiState())
    val uiState: StateFlow<ReportDetailUiState> = _uiState.asStateFlow()

    fun loadLatestSummaryIfNeeded() {
        if (_uiState.value.summary == null && !_uiState.value.isLoading) {
            loadLatestSummary()
        }
    }

    fun loadLatestSummary() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            // runCatching turns a thrown exception into a failed Result, so the loading flag below
            // is cleared even when the request fails.
            val result = runCatching { repository.latestReportSummary() }
            // Keep the previous summary when the request fails.
            _uiState.update { current ->
                current.copy(
                    summary = result.getOrNull() ?: current.summary,
                    isLoading = false,
                    errorMessage = result.exceptionOrNull()?.message
                )
            }
        }
    }

    fun loadRawSignalsIfNeeded() {
        if (_uiState.value.rawSignals == null && !_uiState.value.isLoadingRawSignals) {
            loadRawSignals()
        }
    }

    fun loadRawSignals() {
        _uiState.update { it.copy(isLoadingRawSignals = true, rawSignalsErrorMessage = null) }

        viewModelScope.launch {
            val result = runCatching { repository.latestRawSignals() }
            // On failure the old raw signals stay and the error message is set; on success the
            // message is reset to null.
            _uiState.update { current ->
                current.copy(
                    rawSignals = result.getOrNull() ?: current.rawSignals,
                    isLoadingRawSignals = false,
                    rawSignalsErrorMessage = result.exceptionOrNull()?.message
                )
            }
        }
    }
}
