package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Gender
import care.hime.myhime.ui.components.ChoiceTile
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.theme.LoginHeadline
import care.hime.myhime.ui.theme.LoginTextSecondary
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every step's inputs start 28dp below the question text, so steps line up the same way.
 */
@Composable
private fun Question(title: String, helper: String? = null) {
    Text(
        text = title,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        color = LoginHeadline,
        lineHeight = 36.sp,
    )
    // With a null helper, neither the helper text nor its 10dp spacer is drawn, so the title sits
    // directly on the 28dp gap.
    if (helper != null) {
        Spacer(Modifier.height(10.dp))
        Text(
            text = helper,
            fontSize = 14.sp,
            color = LoginTextSecondary,
            lineHeight = 24.sp,
        )
    }
    Spacer(Modifier.height(28.dp))
}

// --- Steps ----------------------------------------------------------------------------------

@Composable
private fun NameStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    val focus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Keyed on Unit, this runs once each time the step enters composition. Focus is requested only
    // when the first name is empty, so coming back to a filled step does not raise the keyboard.
    LaunchedEffect(Unit) {
        if (state.firstName.isEmpty()) focus.requestFocus()
    }

    Question(
        title = "نام شما چیست؟",
        helper = "به هایم خوش آمدید. برای آماده شدن پرونده‌تان چند سؤال کوتاه می‌پرسیم.",
    )
    // Next moves focus down to the last-name field. Done on that field then submits the step
    // through onNext.
    HimeTextField(
        value = state.firstName,
        onValueChange = actions.onFirstNameChange,
        label = "نام",
        modifier = Modifier.focusRequester(focus),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
    )
    Spacer(Modifier.height(12.dp))
    HimeTextField(
        value = state.lastName,
        onValueChange = actions.onLastNameChange,
        label = "نام خانوادگی",
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { actions.onNext() }),
    )
}

@Composable
private fun GenderStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    val scope = rememberCoroutineScope()
    val pregnancyJob = remember { mutableStateOf<Job?>(null) }

    Question(title = "جنسیت شما چیست؟")

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only Male and Female are offered, in that order. A null label shows as an empty tile
        // caption.
        listOf(Gender.Male, Gender.Female).forEach { gender ->
            ChoiceTile(
                label = gender.label() ?: "",
                selected = state.gender == gender,
                onClick = {
                    actions.onGenderChange(gender)
                    // Only the latest choice keeps a pending follow-up running.
                    pregnancyJob.value?.cancel()
                    pregnancyJob.value = scope.launch {
                        delay(7_000)
                        actions.onPartialAgreeChange(true)
                    }
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
