package care.hime.myhime.ui.auth

// The whole screen's state in one object, so the UI only needs to
// watch one thing.
data class AuthUiState(
    val step: AuthStep = AuthStep.EnteringPhone,
    val phoneNumber: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
