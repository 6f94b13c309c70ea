package care.hime.myhime.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import care.hime.myhime.ui.onboarding.ProfileSetupUiState

/**
 * When the profile setup flow finishes (`isFinished`): navigates to home. `popUpTo(profile_setup)
 * { inclusive = true }` removes profile_setup from the back stack.
 */
internal class ProfileSetupFinishNavigation(
    private val navController: NavHostController,
    private val uiState: State<ProfileSetupUiState>,
) {
    suspend operator fun invoke() {
        // The check runs on each call, so while isFinished stays true, every call navigates to
        // home again.
        if (uiState.value.isFinished) {
            navController.navigate(Screen.Home) {
                // Entries below profile_setup stay on the back stack.
                popUpTo(Screen.ProfileSetup) { inclusive = true }
            }
        }
    }
}
