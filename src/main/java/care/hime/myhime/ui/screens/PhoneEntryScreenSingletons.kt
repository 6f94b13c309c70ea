/*
 * Builds PhoneEntryScreen three times, each with a fixed AuthUiState: the defaults, isLoading set,
 * or errorMessage set. Each composable lambda is held once in an object property.
 */
package care.hime.myhime.ui.screens

import androidx.compose.runtime.Composable
import care.hime.myhime.ui.auth.AuthUiState

/**
 * The state is fixed and onSendOtp ignores input, so these screens never leave the state they
 * are built with.
 */
internal object PhoneEntryScreenSingletons {
    /**
     * AuthUiState() takes every field from its defaults, so what this lambda renders depends
     * entirely on those defaults.
     */
    val `phoneEntryScreenLambda` =
            @Composable
            {
                PhoneEntryScreen(
                        uiState = AuthUiState(),
                        onSendOtp = {},
                )
            }

    val `phoneEntryScreenLoadingLambda` =
            @Composable
            {
                PhoneEntryScreen(
                        uiState = AuthUiState(isLoading = true),
                        onSendOtp = {},
                )
            }

    val `phoneEntryScreenErrorLambda` =
            @Composable
            {
                // Unlike the OTP variants, no phoneNumber is passed, so only errorMessage differs
                // from the defaults.
                PhoneEntryScreen(
                        uiState = AuthUiState(
                            errorMessage = "خطا در ارسال کد. دوباره تلاش کنید.",
                        ),
                        onSendOtp = {},
                )
            }
}
