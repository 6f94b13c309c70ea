package care.hime.myhime.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import care.hime.myhime.ui.auth.AuthStep
import care.hime.myhime.ui.auth.AuthUiState

/**
 * When `step = LoggedIn(isNewUser)`:
 *  - `isNewUser=true` → the profile setup screen
 *  - `isNewUser=false` → the home tab
 * `popUpTo(phone_entry)` removes the whole sign-in flow from the back stack (Back won't return to OTP/phone).
 */
internal class LoggedInNavigation(
    private val navController: NavHostController,
    private val uiState: State<AuthUiState>,
) {
    suspend operator fun invoke() {
        val step = uiState.value.step
        // The smart cast to LoggedIn gives access to isNewUser. Other steps leave navigation
        // untouched.
        if (step is AuthStep.LoggedIn) {
            navController.navigate(
                route = if (step.isNewUser) Screen.ProfileSetup else Screen.Home,
            ) {
                // Because this is inclusive, phone_entry is removed too. If phone_entry is absent,
                // navigation still happens.
                popUpTo(Screen.PhoneEntry) { inclusive = true }
            }
        }
    }
}
