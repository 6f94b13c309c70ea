/*
 * Holds composable lambdas as top-level values, so each is built once and the same instance is
 * reused wherever it is passed. Two render ProfileSetupScreen at a fixed step, and the others draw
 * an icon or label tinted with loginPrimary.
 */
@file:Suppress("unused")

package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.theme.loginPrimary

internal val backArrowIcon: @Composable () -> Unit = {
    BackArrow(
        color = loginPrimary,
        modifier = Modifier.size(22.dp),
    )
}

/**
 * Copies SampleSetup with only the step changed and passes a default-constructed
 * ProfileSetupActions.
 */
internal val reviewStepPreview: @Composable () -> Unit = {
    ProfileSetupScreen(
        uiState = SampleSetup.copy(step = SetupStep.Review),
        actions = ProfileSetupActions(),
    )
}

internal val bodyStepPreview: @Composable () -> Unit = {
    ProfileSetupScreen(
        uiState = SampleSetup.copy(step = SetupStep.Body),
        actions = ProfileSetupActions(),
    )
}

/**
 * The RowScope receiver lets this lambda be passed as row-scoped content, such as a Material 3
 * button's.
 */
internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "تلاش دوباره",
        color = loginPrimary,
        fontWeight = FontWeight.Bold,
    )
}

internal val noDoctorButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "فعلاً پزشکی ندارم",
        color = loginPrimary,
        fontSize = 14.sp,
    )
}
