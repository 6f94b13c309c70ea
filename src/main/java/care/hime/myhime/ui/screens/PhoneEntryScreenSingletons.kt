package care.hime.myhime.ui.screens

import androidx.compose.runtime.Composable
import care.hime.myhime.ui.auth.AuthUiState

/**
 * The state is fixed and onPhoneChange ignores input, so these screens never leave the state they
 * are built with.
 */
internal object PhoneEntryScreenSingletons {
    val `phoneEntryScreenLambda` =
            @Composable
            {
                PhoneEntryScreen(
                        state = AuthUiState(),
                        onPhoneChange = {},
                )
            }

    val `phoneEntryScreenLoadingLambda` =
            @Composable
            {
                PhoneEntryScreen(
                        state = AuthUiState(isLoading = true),
                        onPhoneChange = {},
                )
            }

    val `phoneEntryScreenErrorLambda` =
            @Composable
            {
                // Only errorMessage is set here. Every other field keeps its AuthUiState default.
                PhoneEntryScreen(
                        state = AuthUiState(
                            errorMessage = "خطا در ارسال کد. دوباره تلاش کنید.",
                        ),
                        onPhoneChange = {},
                )
            }
}
