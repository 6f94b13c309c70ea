package care.hime.myhime.ui.auth

/**
 * Sealed, so an exhaustive when over a step covers exactly these three cases.
 */
sealed interface AuthStep {
    data object EnteringPhone : AuthStep   // typing the phone number
    data object EnteringOtp   : AuthStep   // waiting for the code
    data class LoggedIn(val isNewUser: Boolean) : AuthStep   // phone + code verified
}
