/*
 * Holds the Profile screen's state in one StateFlow and changes it through repository calls
 * launched in viewModelScope. Each request sets its busy flag and clears its error, then stores
 * either the result or the exception message. That busy flag makes repeat calls return early while
 * a request runs. A successful save closes the editor and raises justSaved until the UI
 * acknowledges it.
 */
package care.hime.myhime.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {

    private val repository = ProfileRepository(NetworkModule.patientApi)

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /** Loads the profile only if it isn't loaded yet. */
    fun loadIfNeeded() {
        // A load already in flight makes load() return early, so repeated calls start no second
        // request.
        if (_uiState.value.profile == null) load()
    }

    fun load() {
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            runCatching { repository.profile() }
                .onSuccess { _uiState.update { s -> s.copy(profile = it, isLoading = false, loadError = null) } }
                .onFailure { e -> _uiState.update { s -> s.copy(isLoading = false, loadError = e.message) } }
        }
    }

    fun startEditing(field: ProfileField) {
        _uiState.update { it.copy(editing = field, saveError = null) }
        // After a failed fetch, doctors stays null, so reopening the Doctor editor retries the
        // fetch.
        if (field == ProfileField.Doctor && _uiState.value.doctors == null) loadDoctors()
    }

    fun stopEditing() {
        // The editor stays open during a save, so a failure's saveError still has an editor to
        // show in.
        if (_uiState.value.isSaving) return
        _uiState.update { it.copy(editing = null, saveError = null) }
    }

    fun save(edit: ProfileEdit) {
        if (_uiState.value.isSaving) return
        _uiState.update { it.copy(isSaving = true, saveError = null) }
        viewModelScope.launch {
            runCatching { repository.update(edit) }
                .onSuccess {
                    // The returned profile and the closed editor land in one update, so no state
                    // pairs a closed editor with stale data.
                    _uiState.update { s ->
                        s.copy(profile = it, isSaving = false, editing = null, justSaved = true)
                    }
                }
                .onFailure { e -> _uiState.update { s -> s.copy(isSaving = false, saveError = e.message) } }
        }
    }

    fun loadDoctors() {
        if (_uiState.value.isLoadingDoctors) return
        _uiState.update { it.copy(isLoadingDoctors = true, doctorsError = null) }
        viewModelScope.launch {
            runCatching { repository.doctors() }
                .onSuccess { _uiState.update { s -> s.copy(doctors = it, isLoadingDoctors = false, doctorsError = null) } }
                .onFailure { e ->
                    _uiState.update { s -> s.copy(isLoadingDoctors = false, doctorsError = e.message) }
                }
        }
    }

    /**
     * justSaved stays true until this is called.
     */
    fun onSavedMessageShown() {
        _uiState.update { it.copy(justSaved = false) }
    }
}
