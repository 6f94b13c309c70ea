/*
 * Holds four composable lambdas as properties of a single object, so each lambda is created once
 * and then reused. Three of them render OtpVerifyScreen with a fixed AuthUiState that shares one
 * phone number and differs only in isLoading or errorMessage. Every callback in those three does
 * nothing. The fourth draws BackArrowIcon in loginPrimary at 22 dp.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import care.hime.myhime.ui.auth.AuthUiState
import care.hime.myhime.ui.theme.loginPrimary

internal object OtpVerifyScreenSingletons {
    val `backArrowIconLambda` =
            @Composable
            {
                BackArrowIcon(
                        color = loginPrimary,
                        modifier = Modifier.size(22.dp),
                )
            }

    val `otpVerifyScreenLambda` =
            @Composable
            {
                OtpVerifyScreen(
                        uiState = AuthUiState(phoneNumber = "912 345 6789"),
                        onVerify = {},
                        onChangeNumber = {},
                        onResend = {},
                )
            }

    /**
     * The phone number matches the plain variant, so isLoading set to true is the only difference
     * this lambda shows.
     */
    val `otpVerifyScreenLoadingLambda` =
            @Composable
            {
                OtpVerifyScreen(
                        uiState = AuthUiState(phoneNumber = "912 345 6789", isLoading = true),
                        onVerify = {},
                        onChangeNumber = {},
                        onResend = {},
                )
            }

    /**
     * Only errorMessage is added here, and isLoading keeps its default from AuthUiState.
     */
    val `otpVerifyScreenErrorLambda` =
            @Composable
            {
                OtpVerifyScreen(
                        uiState = AuthUiState(
                            phoneNumber = "912 345 6789",
                            errorMessage = "کد وارد شده صحیح نیست",
                        ),
                        onVerify = {},
                        onChangeNumber = {},
                        onResend = {},
                )
            }
}
