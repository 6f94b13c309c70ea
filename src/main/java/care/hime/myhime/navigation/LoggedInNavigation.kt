package care.hime.myhime.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import care.hime.myhime.ui.auth.AuthStep
import care.hime.myhime.ui.auth.AuthUiState

/**
 * Khi `step = LoggedIn(isNewUser)`:
 *  - `isNewUser=true` → màn thu thập hồ sơ
 *  - `isNewUser=false` → tab chính
 * `popUpTo(phone_entry)` xoá toàn bộ flow đăng nhập khỏi back-stack (Back không quay lại OTP/phone).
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
                route = if (step.isNewUser) "profile_setup" else "home",
            ) {
                // Because this is inclusive, phone_entry is removed too. If phone_entry is absent,
                // navigation still happens.
                popUpTo("phone_entry") { inclusive = true }
            }
        }
    }
}
