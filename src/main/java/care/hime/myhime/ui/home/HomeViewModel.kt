/*
 * Keeps the Home screen's state in a StateFlow and fills it from the patient repository.
 * refreshIfStale chooses between a full refresh and a summary-only refresh, based on the time
 * since the last refresh started. Both refresh paths share the isLoading guard and the
 * summaryCalledAt timestamp. Each sets loading, fetches in viewModelScope, then merges results
 * back into the state.
 */
package care.hime.myhime.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.PatientRepository
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** How often Home refreshes while on screen, in milliseconds. */
private const val RefreshInterval = 60_000L

class HomeViewModel : ViewModel() {
    // When the last refresh started (elapsedRealtime), to tell whether the data is stale.
    private var summaryCalledAt: Long? = null

    private val repository = PatientRepository(NetworkModule.patientApi)
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // The first call refreshes everything; after that, only once RefreshInterval has passed since
    // the last refresh: just the summary when personal and device data are there, else everything.
    fun refreshIfStale() {
        val calledAt = summaryCalledAt
        if (calledAt == null) {
            refresh()
            return
        }
        val elapsed = android.os.SystemClock.elapsedRealtime() - calledAt
        // For example, with the last refresh started 60,000 ms ago and device data still null,
        // everything reloads. At 59,999 ms nothing happens.
        if (elapsed >= RefreshInterval && _uiState.value.let { it.personal == null || it.device == null }) {
            refresh()
        } else if (elapsed >= RefreshInterval) {
            refreshSummary()
        }
    }

    private fun refreshSummary() {
        // A call made while any load is running is dropped without moving the timestamp, so the
        // next staleness check can still fire.
        if (_uiState.value.isLoading) return
        // The time is stamped when the refresh starts, not when it finishes, so a slow call does
        // not push the next refresh later.
        summaryCalledAt = android.os.SystemClock.elapsedRealtime()
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = runCatching { repository.patientSummary() }
            _uiState.update {
                // A failed fetch keeps the previous summary, so stale data stays visible next to
                // the error message.
                it.copy(
                    summary = result.getOrNull() ?: it.summary,
                    isLoading = false,
                    errorMessage = result.exceptionOrNull()?.message,
                )
            }
        }
    }

    fun refresh() {
        if (_uiState.value.isLoading) return
        summaryCalledAt = android.os.SystemClock.elapsedRealtime()
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // All three requests are started before any await, so they run at the same time.
            val personalResult = async { runCatching { repository.personalData() } }
            val deviceResult = async { runCatching { repository.deviceData() } }
            val summaryResult = async { runCatching { repository.patientSummary() } }
            val personal = personalResult.await()
            val device = deviceResult.await()
            val summary = summaryResult.await()
            // Errors are listed in personal, device, summary order, and only the first one is
            // shown.
            val errors = listOf(personal, device, summary).mapNotNull { it.exceptionOrNull()?.message }
            _uiState.update {
                it.copy(
                    personal = personal.getOrNull() ?: it.personal,
                    device = device.getOrNull() ?: it.device,
                    summary = summary.getOrNull() ?: it.summary,
                    isLoading = false,
                    errorMessage = errors.firstOrNull(),
                )
            }
        }
    }
}
