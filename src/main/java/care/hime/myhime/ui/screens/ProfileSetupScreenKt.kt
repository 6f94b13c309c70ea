package care.hime.myhime.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.theme.loginBackground

private val CardBorder = Color(0xFFE8EDF3)

private val TrackColor = Color(0xFFE3E9F1)

private val SampleSetup = ProfileSetupUiState(
    returnToReview = false,
    firstName = "آرش",
    lastName = "کریمی",
    gender = Gender.Male,
    birthDate = CalendarDate(1373, 1, 6),
    heightCm = "175",
    weightKg = "82.5",
    team = 18,
    doctors = listOf(
        Doctor(18, "بهرام نوری", "ریه"),
        Doctor(21, "نگار صالحی", "گوش، حلق و بینی")
    )
)

/**
 * Profile setup flow. The content is laid out right-to-left, and the system back action is
 * handled unless the flow is on the first step and not returning to the review.
 */
@Composable
fun ProfileSetupScreen(
    uiState: ProfileSetupUiState,
    actions: ProfileSetupActions
) {
    // Back is intercepted everywhere except the first step of a fresh pass. On Name with
    // returnToReview false, it stays disabled and the system's default back behaviour applies
    // instead of actions.onBack(). The same flag goes to the content, so the screen and the system
    // back action agree.
    val canGoBack = uiState.step != SetupStep.Name || uiState.returnToReview
    BackHandler(enabled = canGoBack) { actions.onBack() }
    Box(
        Modifier
            .fillMaxSize()
            .background(loginBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // RTL is forced here whatever the device locale, so start and end resolve right-to-left
        // inside the setup content.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            profileSetupContent(uiState, canGoBack, actions)
        }
    }
}
