/*
 * Runs the phone-then-code login flow, publishing every change through one StateFlow of
 * AuthUiState. requestOtp and verifyOtp each check for blank input, set isLoading, then call the
 * repository in viewModelScope and either advance step or store the exception message. verifyOtp
 * depends on an earlier successful requestOtp, since it reads the phone number saved there.
 */
package care.hime.myhime.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.AuthRepository
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// Drives the auth screen. Calls AuthRepository, not the network API directly.
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from NetworkModule's auth API, token store and Moshi instance.
     */
    private val repository = AuthRepository(
        NetworkModule.authApi,
        NetworkModule.tokenStore,
        NetworkModule.moshi,
    )

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun requestOtp(phoneNumber: String) {
        if (phoneNumber.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Enter your phone number")
            return
        }
        // Clears any earlier error so a stale message isn't kept while loading.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        viewModelScope.launch {
            try {
                repository.requestOtp(phoneNumber)
                // The phone number is saved only on success; verifyOtp sends this saved value.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    step = AuthStep.EnteringOtp,
                    phoneNumber = phoneNumber,
                )
            } catch (e: Exception) {
                // If e.message is null, errorMessage stays null even though the request failed.
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message)
            }
        }
    }

    fun verifyOtp(code: String) {
        if (code.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Enter the code you received")
            return
        }
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        viewModelScope.launch {
            try {
                val isNewUser = repository.verifyOtp(_uiState.value.phoneNumber, code)
                _uiState.value = _uiState.value.copy(isLoading = false, step = AuthStep.LoggedIn(isNewUser))
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message)
            }
        }
    }

    fun backToPhoneEntry() {
        // phoneNumber is kept until a new requestOtp succeeds.
        _uiState.value = _uiState.value.copy(step = AuthStep.EnteringPhone, errorMessage = null)
    }
}
