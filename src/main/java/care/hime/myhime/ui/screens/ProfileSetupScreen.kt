package care.hime.myhime.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.components.PrimaryButton
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary

// Main column of the profile setup screen: top bar, step progress, and either a loading
// indicator or the animated step pages followed by the save and continue controls.
@Composable
private fun ProfileSetupContent(
    state: ProfileSetupUiState,
    showBackButton: Boolean,
    actions: ProfileSetupActions,
) {
    // imePadding lifts the bottom controls above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SetupTopBar(state.step, showBackButton, { actions.onBack() })
        StepProgress(state.step, Modifier.padding(horizontal = 24.dp))

        // While prefilling, the weighted Box takes the space the pages and controls would use, so
        // only the bars and the spinner show.
        if (state.isPrefilling) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = loginPrimary)
            }
        } else {
            // Keyed on the whole state so the lambda is rebuilt on every state change and reads
            // the current movingForward value, not the one from the first composition.
            val stepTransition: AnimatedContentTransitionScope<SetupStep>.() -> ContentTransform = remember(state) {
                {
                    // Forward brings the new page in from the left and pushes the old one out to
                    // the right; backward reverses both.
                    val direction = if (state.movingForward) -1 else 1
                    (
                        slideInHorizontally(animationSpec = tween(durationMillis = 280)) {
                            // The entering page starts a third of the width away, e.g. width 900 →
                            // offset -300 when moving forward.
                            fullWidth -> direction * fullWidth / 3
                        } + fadeIn(animationSpec = tween(durationMillis = 280)) togetherWith
                            slideOutHorizontally(animationSpec = tween(durationMillis = 200)) {
                                // Opposite sign to the entering offset, so both pages travel the
                                // same way; the exit runs 200 ms against 280 ms, so the old page
                                // is gone first.
                                fullWidth -> -direction * fullWidth / 3
                            } + fadeOut(animationSpec = tween(durationMillis = 200))
                    )
                }
            }
            // Weight 1 gives the pages all the leftover height, which pins the control column to
            // the bottom.
            AnimatedContent(
                targetState = state.step,
                modifier = Modifier.weight(1f),
                transitionSpec = stepTransition,
                label = "setup-step",
            ) { step ->
                StepPage(step, state, actions)
            }

            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                state.saveError?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.padding(bottom = 10.dp),
                        color = loginError,
                        fontSize = 13.sp,
                    )
                }

                PrimaryButton(
                    text = if (state.step == SetupStep.Review) "ذخیره و ورود" else "ادامه",
                    onClick = actions.onNext,
                    enabled = state.canContinue,
                    isLoading = state.isSaving,
                )

                // Skipping is offered only on the Doctor step.
                if (state.step == SetupStep.Doctor) {
                    TextButton(
                        onClick = actions.onSkipDoctor,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                    ) {
                        Text(text = "رد شدن")
                    }
                }
            }
        }
    }
}
