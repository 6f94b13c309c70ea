package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import care.hime.myhime.data.todayGregorian
import care.hime.myhime.ui.components.BirthDateNote
import care.hime.myhime.ui.components.BmiSummary
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.JalaliDateWheels
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.components.heightRange
import care.hime.myhime.ui.components.weightRange
import care.hime.myhime.ui.onboarding.ProfileSetupUiState

private val CardBorder = Color(0xFFE8EDF3)

@Composable
private fun BirthDateStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions,
) {
    Question("\u0686\u0647 \u062a\u0627\u0631\u06cc\u062e\u06cc \u0628\u0647 \u062f\u0646\u06cc\u0627 \u0622\u0645\u062f\u0647\u200c\u0627\u06cc\u062f\u061f")
    JalaliDateWheels(
        state.birthDate,
        actions.onBirthDateChange,
    )
    Spacer(Modifier.height(16.dp))
    // Today's date is read once and kept across recompositions, so the note does not change while
    // the screen stays open.
    BirthDateNote(
        state.birthDateGregorian,
        remember { todayGregorian() },
    )
}

/**
 * Height and weight step: two inputs side by side, with a BMI card updated from the parsed values.
 */
@Composable
private fun BodyStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions,
) {
    // The requester is remembered so the instance attached to the height field is the same one the
    // launched effect focuses.
    val heightFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Focus the height field once when it starts out empty.
    LaunchedEffect(Unit) { if (state.heightText.isEmpty()) heightFocus.requestFocus() }

    Question(
        "\u0642\u062f \u0648 \u0648\u0632\u0646 \u0634\u0645\u0627 \u0686\u0642\u062f\u0631 \u0627\u0633\u062a\u061f",
        "\u0634\u0627\u062e\u0635 \u062a\u0648\u062f\u0647\u200c\u06cc \u0628\u062f\u0646\u06cc (BMI) \u0634\u0645\u0627 \u0627\u0632 \u0647\u0645\u06cc\u0646 \u062f\u0648 \u0639\u062f\u062f \u0645\u062d\u0627\u0633\u0628\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
    )
    // An empty field shows no error; only text that fails to parse into a value within range,
    // leaving the number null, is flagged.
    val heightError = state.heightText.isNotEmpty() && state.heightCm == null
    val weightError = state.weightText.isNotEmpty() && state.weightKg == null
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Height takes whole numbers only, and its error text shows the first and last values of
        // heightRange.
        HimeTextField(
            state.heightText, { actions.onHeightChange(it) }, "\u0642\u062f",
            Modifier.weight(1f).focusRequester(heightFocus),
            "\u0633\u0627\u0646\u062a\u06cc\u200c\u0645\u062a\u0631",
            if (heightError) "${heightRange.first} \u062a\u0627 ${heightRange.last}" else null, heightError,
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
        )
        // Weight accepts decimals and is shown in kilograms via formatKg; Done on this field
        // advances the step as the next button would.
        HimeTextField(
            state.weightText, { actions.onWeightChange(it) }, "\u0648\u0632\u0646",
            Modifier.weight(1f),
            "\u06a9\u06cc\u0644\u0648\u06af\u0631\u0645",
            if (weightError) "${formatKg(weightRange.start)} \u062a\u0627 ${formatKg(weightRange.endInclusive)}" else null,
            weightError,
            KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            KeyboardActions(onDone = { actions.onNext() }),
        )
    }

    // The card clips before painting its background so the white fill keeps the rounded corners
    // the border draws.
    Spacer(Modifier.height(24.dp))
    // Card holding the BMI summary.
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Color.White).border(1.dp, CardBorder, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) { BmiSummary(bmi(state.heightCm, state.weightKg)) }
}
