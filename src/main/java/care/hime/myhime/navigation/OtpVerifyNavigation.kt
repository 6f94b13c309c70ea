/*
 * Reads the auth state when called and pushes the OTP screen only when a code is expected.
 */
package care.hime.myhime.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import care.hime.myhime.ui.auth.AuthStep
import care.hime.myhime.ui.auth.AuthUiState

/** When `step = EnteringOtp`, navigates to `otp_verify`. */
internal class OtpVerifyNavigation(
    private val navController: NavHostController,
    private val uiState: State<AuthUiState>,
) {
    suspend operator fun invoke() {
        // This is an equality check on the step, so every other step leaves navigation untouched,
        // and each call that sees this step navigates again.
        if (uiState.value.step == AuthStep.EnteringOtp) {
            navController.navigate(Screen.OtpVerify)
        }
    }
}
