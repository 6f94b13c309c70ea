package care.hime.myhime.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import care.hime.myhime.ui.onboarding.ProfileSetupUiState

/**
 * Khi luồng thiết lập hồ sơ kết thúc (`isFinished`): điều hướng vào trang chính. `popUpTo(profile_setup)
 * { inclusive = true }` xoá profile_setup khỏi back-stack.
 */
internal class ProfileSetupFinishNavigation(
    private val navController: NavHostController,
    private val uiState: State<ProfileSetupUiState>,
) {
    suspend operator fun invoke() {
        // The check runs on each call, so while isFinished stays true, every call navigates to
        // home again.
        if (uiState.value.isFinished) {
            navController.navigate("home") {
                // Entries below profile_setup stay on the back stack.
                popUpTo("profile_setup") { inclusive = true }
            }
        }
    }
}
