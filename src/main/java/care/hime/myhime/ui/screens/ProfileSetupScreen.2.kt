package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.onboarding.questionSteps
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextSecondary

@Composable
private fun SetupTopBar(step: SetupStep, showBack: Boolean, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // indexOf gives -1 for a step outside questionSteps, such as Review, which gets the review
        // label instead of a position; index 2 reads "3 از" the total.
        val index = questionSteps.indexOf(step)
        Text(
            text = if (index >= 0) "${index + 1} از ${questionSteps.size}" else "بازبینی",
            modifier = Modifier.padding(horizontal = 12.dp),
            color = loginTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // Takes the leftover width so the back button sits at the row's far end.
        Spacer(Modifier.weight(1f))
        if (showBack) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "بازگشت")
            }
        }
    }
}

@Composable
private fun StepProgress(step: SetupStep, modifier: Modifier = Modifier) {
    // The review step shows every segment as filled.
    val count = if (step == SetupStep.Review) questionSteps.size else questionSteps.indexOf(step) + 1
    // Segments below count are filled, so the second question (index 1) fills two. A non-Review
    // step missing from questionSteps gets count 0, so no segments are filled.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(questionSteps.size) { index ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(if (index < count) loginPrimary else TrackColor),
            )
        }
    }
}

@Composable
private fun StepPage(step: SetupStep, state: ProfileSetupUiState, actions: ProfileSetupActions) {
    // Doctor stays out of verticalScroll, which measures its content with unbounded height; every
    // other step scrolls as a whole page.
    val scrollModifier =
        if (step == SetupStep.Doctor) Modifier else Modifier.verticalScroll(rememberScrollState())
    // Padding comes after the scroll modifier, so the 36dp top gap sits inside the scrolled
    // content and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(scrollModifier)
            .padding(horizontal = 24.dp)
            .padding(top = 36.dp, bottom = 8.dp),
    ) {
        when (step) {
            SetupStep.Name -> NameStep(state, actions)
            SetupStep.Gender -> GenderStep(state, actions)
            SetupStep.BirthDate -> BirthDateStep(state, actions)
            SetupStep.Body -> BodyStep(state, actions)
            SetupStep.Doctor -> DoctorStep(state, actions)
            SetupStep.Review -> ReviewStep(state, actions)
        }
    }
}

private val TrackColor = Color(0xFFE3E9F1)
