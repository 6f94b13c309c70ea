/*
 * Draws the multi-step profile questionnaire from a read-only ProfileSetupUiState and hands every
 * tap, keystroke and navigation request to the callbacks in ProfileSetupActions, so the step only
 * changes when a new state arrives. ProfileSetupScreen wraps everything in a right-to-left layout
 * and routes system back, and ProfileSetupContent stacks the top bar, the progress segments, the
 * animated StepPage and the continue controls. StepPage picks one step composable per SetupStep,
 * and the review rows send the user back to a single step through onEdit. The gender step
 * schedules its own delayed advance, and the BMI cards compute their value locally with bmi.
 */
package care.hime.myhime.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ageInYears
import care.hime.myhime.data.todayGregorian
import care.hime.myhime.ui.components.BirthDateNote
import care.hime.myhime.ui.components.BmiSummary
import care.hime.myhime.ui.components.ChoiceTile
import care.hime.myhime.ui.components.DoctorChoiceList
import care.hime.myhime.ui.components.HeightRange
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.JalaliDateWheels
import care.hime.myhime.ui.components.PersonGlyph
import care.hime.myhime.ui.components.PrimaryButton
import care.hime.myhime.ui.components.WeightRange
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.components.toLatinDigits
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.onboarding.QuestionSteps
import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginBackground
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginHeadline
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Border colour shared by the body-step BMI card, the review card and the dividers between review
 * rows.
 */
private val CardBorder = Color(0xFFE8EDF3)

/**
 * Colour of the progress segments that are not yet filled.
 */
private val TrackColor = Color(0xFFE3E9F1)

/**
 * A complete sample state with every answer filled in, so the review and BMI parts have data to
 * show. For example, 175 cm and 82.5 kg give a BMI of about 26.9. doctorId 18 matches the first
 * entry in doctors, so the doctor row shows a name.
 */
internal val SampleSetup = ProfileSetupUiState(
    returnToReview = false,
    firstName = "آرش",
    lastName = "کریمی",
    gender = Gender.Male,
    birthDate = CalendarDate(1373, 1, 6),
    heightText = "175",
    weightText = "82.5",
    doctorId = 18,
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
    // One flag drives both the system back handler and the visible back button. On the first step
    // it is still true when the flow was entered from the review, so the user can return there.
    val canGoBack = uiState.step != SetupStep.Name || uiState.returnToReview
    // When disabled, the back press is not consumed here and passes to whatever handler sits below
    // this screen.
    BackHandler(enabled = canGoBack) { actions.onBack() }
    Box(
        Modifier
            .fillMaxSize()
            .background(loginBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Providing Rtl below the background box flips every row and start/end alignment inside
        // the flow, so Alignment.Start and TextAlign.End resolve to the right and left edges
        // respectively.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            ProfileSetupContent(uiState, canGoBack, actions)
        }
    }
}

// Main column of the profile setup screen: top bar, step progress, and either a loading
// indicator or the animated step pages followed by the save and continue controls.
@Composable
private fun ProfileSetupContent(
    state: ProfileSetupUiState,
    showBackButton: Boolean,
    actions: ProfileSetupActions,
) {
    // The system-bar and IME paddings keep the continue button above the on-screen keyboard on the
    // name and body steps.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back button shown in the bar follows the same canGoBack value as the system back
        // handler.
        SetupTopBar(state.step, showBackButton, { actions.onBack() })
        StepProgress(state.step, Modifier.padding(horizontal = 24.dp))

        // While prefilling, the spinner takes the place of both the pages and the continue
        // controls, so nothing can be submitted before the data loads. weight(1f) keeps the top
        // bar pinned at the top.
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
            // The transition is rebuilt whenever state changes, so it reads the movingForward
            // value current at the moment the step switches. Forward moves use direction -1 and
            // backward moves use +1.
            val stepTransition: AnimatedContentTransitionScope<SetupStep>.() -> ContentTransform = remember(state) {
                {
                    val direction = if (state.movingForward) -1 else 1
                    (
                        slideInHorizontally(animationSpec = tween(durationMillis = 280)) {
                            // The incoming page starts a third of the width away. With a 900 px
                            // width, a forward move starts the new page at -300 and slides it to 0
                            // over 280 ms.
                            fullWidth -> direction * fullWidth / 3
                        } + fadeIn(animationSpec = tween(durationMillis = 280)) togetherWith
                            slideOutHorizontally(animationSpec = tween(durationMillis = 200)) {
                                // The outgoing page moves the opposite way over a shorter 200 ms.
                                // Going forward at 900 px it ends at +300, so the two pages travel
                                // in one direction.
                                fullWidth -> -direction * fullWidth / 3
                            } + fadeOut(animationSpec = tween(durationMillis = 200))
                    )
                }
            }
            // Only the step is the animation key. Both the leaving page and the entering page
            // render from the current state, so a page that is sliding out already shows the
            // newest values.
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
                // A save failure message appears directly above the button and disappears once
                // saveError is null again.
                state.saveError?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.padding(bottom = 10.dp),
                        color = loginError,
                        fontSize = 13.sp,
                    )
                }

                // The same onNext action advances the questions and, on the review step, saves.
                // Enabling depends entirely on the state's canContinue flag, and isSaving switches
                // the button to its loading look.
                PrimaryButton(
                    text = if (state.step == SetupStep.Review) "ذخیره و ورود" else "ادامه",
                    onClick = actions.onNext,
                    enabled = state.canContinue,
                    isLoading = state.isSaving,
                )

                // Skipping is offered only on the doctor step, through its own onSkipDoctor action
                // and not onNext.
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

@Composable
private fun SetupTopBar(step: SetupStep, showBack: Boolean, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // indexOf gives -1 for a step outside QuestionSteps, such as Review, which gets the review
        // label instead of a position; index 2 reads "3 از" the total.
        val index = QuestionSteps.indexOf(step)
        Text(
            text = if (index >= 0) "${index + 1} از ${QuestionSteps.size}" else "بازبینی",
            modifier = Modifier.padding(horizontal = 12.dp),
            color = loginTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // The spacer pushes the back button to the end edge, which is the left side under the
        // right-to-left layout.
        Spacer(Modifier.weight(1f))
        if (showBack) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "بازگشت")
            }
        }
    }
}

/**
 * Draws one equal-width segment per entry in QuestionSteps, with 6 dp gaps between them.
 */
@Composable
private fun StepProgress(step: SetupStep, modifier: Modifier = Modifier) {
    // The review step shows every segment as filled.
    val count = if (step == SetupStep.Review) QuestionSteps.size else QuestionSteps.indexOf(step) + 1
    // Segments below count are filled, so the second question (index 1) fills two. A non-Review
    // step missing from QuestionSteps gets count 0, so no segments are filled.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // For example, with five question steps on the third one, count is 3, so indices 0 to 2
        // are filled and 3 and 4 are not.
        repeat(QuestionSteps.size) { index ->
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

/**
 * Renders the body of a single step inside the animated area.
 */
@Composable
private fun StepPage(step: SetupStep, state: ProfileSetupUiState, actions: ProfileSetupActions) {
    // The doctor step gives its list weight(1f) so it fills the remaining height. That needs
    // bounded height, which a vertical scroll would remove, so only the other steps scroll as a
    // whole.
    val scrollModifier =
        if (step == SetupStep.Doctor) Modifier else Modifier.verticalScroll(rememberScrollState())
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(scrollModifier)
            .padding(horizontal = 24.dp)
            .padding(top = 36.dp, bottom = 8.dp),
    ) {
        // Every SetupStep value has a branch here. DoctorStep is a ColumnScope extension so it can
        // use weight inside this Column.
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

/**
 * Writes a step heading, an optional helper line and a fixed 28 dp gap before the step's inputs.
 */
@Composable
private fun Question(title: String, helper: String? = null) {
    Text(
        text = title,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        color = loginHeadline,
        lineHeight = 36.sp,
    )
    if (helper != null) {
        Spacer(Modifier.height(10.dp))
        Text(
            text = helper,
            fontSize = 14.sp,
            color = loginTextSecondary,
            lineHeight = 24.sp,
        )
    }
    Spacer(Modifier.height(28.dp))
}

// --- Steps ----------------------------------------------------------------------------------

@Composable
private fun NameStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    // The requester is kept across recompositions so the LaunchedEffect and the first field refer
    // to the same instance.
    val focus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Runs once each time this step enters composition. Focus, and with it the keyboard, is
    // requested only when the first name is empty, so returning to edit a filled name does not pop
    // the keyboard.
    LaunchedEffect(Unit) {
        if (state.firstName.isEmpty()) focus.requestFocus()
    }

    Question(
        title = "نام شما چیست؟",
        helper = "به هایم خوش آمدید. برای آماده شدن پرونده‌تان چند سؤال کوتاه می‌پرسیم.",
    )
    // The Next action moves focus down to the last-name field below.
    HimeTextField(
        value = state.firstName,
        onValueChange = actions.onFirstNameChange,
        label = "نام",
        modifier = Modifier.focusRequester(focus),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
    )
    Spacer(Modifier.height(12.dp))
    // Done on the last-name field calls the same onNext action as the continue button.
    HimeTextField(
        value = state.lastName,
        onValueChange = actions.onLastNameChange,
        label = "نام خانوادگی",
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { actions.onNext() }),
    )
}

/**
 * Picking a gender records it and then moves on to the next step on its own after a short pause.
 */
@Composable
private fun GenderStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    val scope = rememberCoroutineScope()
    // Holds the pending advance so that a newer tap can cancel it. The coroutine scope belongs to
    // this composition, so leaving the step also cancels a pending advance.
    val advanceJob = remember { mutableStateOf<Job?>(null) }

    Question(title = "جنسیت شما چیست؟")

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Tapping one tile and then the other within 250 ms cancels the first advance, so onNext
        // runs only once, after the last tap.
        listOf(Gender.Male, Gender.Female).forEach { gender ->
            ChoiceTile(
                text = gender.label() ?: "",
                selected = state.gender == gender,
                onClick = {
                    actions.onGenderChange(gender)
                    // Only the latest choice keeps a pending follow-up running.
                    advanceJob.value?.cancel()
                    advanceJob.value = scope.launch { advanceAfterDelay(actions) }
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Shows the date wheels for the birth date, with a note underneath based on the converted date.
 */
@Composable
private fun BirthDateStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions,
) {
    // The question heading only, with no helper text.
    Question("\u0686\u0647 \u062a\u0627\u0631\u06cc\u062e\u06cc \u0628\u0647 \u062f\u0646\u06cc\u0627 \u0622\u0645\u062f\u0647\u200c\u0627\u06cc\u062f\u061f")
    // The wheels show state.birthDate and report every change through onBirthDateChange, and the
    // state then supplies the new value.
    JalaliDateWheels(
        state.birthDate,
        actions.onBirthDateChange,
    )
    Spacer(Modifier.height(16.dp))
    // todayGregorian is called once per composition of this step and reused on later
    // recompositions, so the note compares against a stable today.
    BirthDateNote(
        state.birthDateGregorian,
        remember { todayGregorian() },
    )
}

/**
 * Collects height and weight and shows a live BMI card below the two fields.
 */
@Composable
private fun BodyStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions,
) {
    val heightFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Focus the height field once when it starts out empty.
    LaunchedEffect(Unit) { if (state.heightText.isEmpty()) heightFocus.requestFocus() }

    Question(
        "\u0642\u062f \u0648 \u0648\u0632\u0646 \u0634\u0645\u0627 \u0686\u0642\u062f\u0631 \u0627\u0633\u062a\u061f",
        "\u0634\u0627\u062e\u0635 \u062a\u0648\u062f\u0647\u200c\u06cc \u0628\u062f\u0646\u06cc (BMI) \u0634\u0645\u0627 \u0627\u0632 \u0647\u0645\u06cc\u0646 \u062f\u0648 \u0639\u062f\u062f \u0645\u062d\u0627\u0633\u0628\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
    )
    // An error is shown only when text is present but the state produced no parsed value. An empty
    // field shows no error, and its BMI stays null.
    val heightError = state.heightText.isNotEmpty() && state.heightCm == null
    val weightError = state.weightText.isNotEmpty() && state.weightKg == null
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Height takes whole numbers only, and its error text shows the first and last values of
        // HeightRange.
        HimeTextField(
            state.heightText, { actions.onHeightChange(it) }, "\u0642\u062f",
            Modifier.weight(1f).focusRequester(heightFocus),
            "\u0633\u0627\u0646\u062a\u06cc\u200c\u0645\u062a\u0631",
            if (heightError) "${HeightRange.first} \u062a\u0627 ${HeightRange.last}" else null, heightError,
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
        )
        // Weight uses a decimal keyboard, and its error text formats both ends of WeightRange with
        // formatKg. Done advances like the continue button.
        HimeTextField(
            state.weightText, { actions.onWeightChange(it) }, "\u0648\u0632\u0646",
            Modifier.weight(1f),
            "\u06a9\u06cc\u0644\u0648\u06af\u0631\u0645",
            if (weightError) "${WeightRange.start.formatKg()} \u062a\u0627 ${WeightRange.endInclusive.formatKg()}" else null,
            weightError,
            KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            KeyboardActions(onDone = { actions.onNext() }),
        )
    }

    // The card is always shown. BmiSummary receives null until both numbers parse.
    Spacer(Modifier.height(24.dp))
    // Card holding the BMI summary.
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Color.White).border(1.dp, CardBorder, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) { BmiSummary(bmi(state.heightCm, state.weightKg)) }
}

/**
 * Lets the user pick a treating doctor, with loading, failure, empty and searchable list states.
 */
@Composable
private fun ColumnScope.DoctorStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions
) {
    // The search text is kept in saveable state, so it survives configuration changes. It stays
    // local to this step and is not part of the shared state.
    var doctorSearch by rememberSaveable { mutableStateOf("") }

    Question(
        title = "پزشک معالج شما کیست؟",
        helper = "اگر هنوز پزشکی ندارید، بعداً هم می\u200cتوانید از صفحه\u200cی پروفایل انتخاب کنید."
    )
    val doctors = state.doctors
    // Branch order matters. The error and retry show only when no list exists, an error is set and
    // no load is running, so a retry that is in flight shows the spinner even while the old error
    // is still set.
    when {
        doctors == null && state.doctorsError != null && !state.isLoadingDoctors -> {
            Text(state.doctorsError, color = loginError, fontSize = 13.sp)
            TextButton(onClick = actions.onRetryDoctors) { Text("تلاش دوباره") }
        }
        // Reached when no list is loaded yet and either a load is running or no error is recorded.
        doctors == null -> Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(color = loginPrimary) }
        // A successfully loaded but empty list gets a plain message instead of a list.
        doctors.isEmpty() -> Text(
            "هنوز پزشکی در سامانه ثبت نشده است.",
            color = loginTextSecondary,
            fontSize = 14.sp
        )
        else -> {
            // The search field is only shown for longer doctor lists.
            if (doctors.size > 6) {
                // With 7 or more doctors the field appears. With 6 or fewer the list is shown
                // whole.
                HimeTextField(
                    value = doctorSearch,
                    onValueChange = { doctorSearch = it },
                    label = "جستجوی نام یا تخصص"
                )
                Spacer(Modifier.height(12.dp))
            }
            // The current query is always passed, and the list takes the remaining height through
            // weight(1f). Selection goes through onDoctorChange and comes back as state.doctorId.
            DoctorChoiceList(
                doctors = doctors,
                query = doctorSearch,
                selectedId = state.doctorId,
                onSelect = actions.onDoctorChange,
                modifier = Modifier.weight(1f)
            )
        }
    }

}

/** Review card: name, gender, birth date, height/weight and doctor rows (each tappable to edit) plus the BMI summary. */
@Composable
private fun ReviewStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    // Rows read the current state. Each tap calls onEdit with the matching step, and returning
    // afterward depends on the state's returnToReview flag.
    Question("اطلاعات شما درست است؟", "برای تغییر هر مورد، روی آن بزنید.")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CardBorder, RoundedCornerShape(18.dp))
    ) {
        // Tapping the header row edits the name step.
        Row(
            Modifier.fillMaxWidth().clickable(onClickLabel = "ویرایش نام") { reviewEditName(actions) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar shows the first character of the trimmed first name, and shows the person
            // glyph when the name is blank.
            Box(Modifier.size(52.dp).clip(CircleShape).background(loginPrimary), contentAlignment = Alignment.Center) {
                val initial = state.firstName.trim().firstOrNull()
                if (initial != null) Text(initial.toString(), color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                else PersonGlyph(Color.White, Modifier.size(24.dp))
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    "${state.firstName.trim()} ${state.lastName.trim()}",
                    color = loginHeadline, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // listOfNotNull drops a missing gender label, so with no gender only the age text
                // appears, and the comma separator is used only between two parts.
                Text(
                    listOfNotNull("${ageInYears(state.birthDateGregorian)} ساله", state.gender.label()).joinToString("، "),
                    color = loginTextSecondary, fontSize = 13.sp,
                )
            }
        }
        ReviewDivider()
        // When gender.label() returns null, ReviewRow shows its muted "not selected" placeholder.
        ReviewRow("جنسیت", state.gender.label()) { reviewEditGender(actions) }
        ReviewDivider()
        ReviewRow("تاریخ تولد", Jalali.format(state.birthDate)) { reviewEditBirthDate(actions) }
        ReviewDivider()
        ReviewRow("قد و وزن", "${state.heightCm} سانتی\u200cمتر، ${state.weightKg?.formatKg()} کیلوگرم") { reviewEditBody(actions) }
        ReviewDivider()
        // state.doctor is null when no doctor was chosen, for example after skipping, and the row
        // then shows the placeholder.
        ReviewRow("پزشک معالج", state.doctor?.name) { reviewEditDoctor(actions) }
        ReviewDivider()
        // The same bmi helper as the body step, so both cards agree.
        Box(Modifier.padding(16.dp)) { BmiSummary(bmi(state.heightCm, state.weightKg)) }
    }
}

// ── Review step ───────────────────────────────────────────────────────────────

private fun reviewEditName(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Name)
/**
 * These helpers map each review row to the step it edits. The header row uses reviewEditName.
 */
private fun reviewEditGender(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Gender)
private fun reviewEditBirthDate(acts: ProfileSetupActions) = acts.onEdit(SetupStep.BirthDate)
private fun reviewEditBody(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Body)
private fun reviewEditDoctor(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Doctor)

/**
 * One label/value row of the review card. The label also forms the accessibility click label.
 */
@Composable
private fun ReviewRow(label: String, value: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "ویرایش $label", onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = loginTextSecondary, fontSize = 14.sp)
        Spacer(Modifier.width(16.dp))
        // A null value is shown as a muted, normal-weight placeholder instead of the value. Long
        // values stay on one line and end in an ellipsis.
        Text(
            text = value ?: "انتخاب نشده",
            modifier = Modifier.weight(1f),
            color = if (value != null) loginTextMain else loginTextMuted,
            fontSize = 14.5.sp,
            fontWeight = if (value != null) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ReviewDivider() {
    // An inset divider, so the lines stop 16 dp short of the card edges.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = CardBorder,
    )
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun bmi(heightCm: Int?, weightKg: Double?): Double? {
    // BMI is weight in kg divided by the square of height in metres. For example, 175 cm is 1.75
    // m, squared 3.0625, and 82.5 / 3.0625 ≈ 26.94.
    if (heightCm == null || weightKg == null) return null
    val hm = heightCm / 100.0
    return weightKg / (hm * hm)
}

/**
 * Validates a numeric input. Normalizes Persian/Arabic digits, the Arabic decimal
 * separator and Latin '/' to a standard '.' decimal point, then accepts only partial-number
 * text: digits, and (when [allowDecimal]) a single decimal point, capped at 5 characters. Returns
 * the normalized text, or null to reject the keystroke.
 */
private fun numberInput(raw: String, allowDecimal: Boolean): String? {
    val s = raw.toLatinDigits()
        .replace('٫', '.')
        .replace('/', '.')
    val ok = s.isEmpty() ||
        (s.all { it.isDigit() || (allowDecimal && it == '.') } &&
            s.count { it == '.' } <= 1 &&
            s.length <= 5)
    return if (ok) s else null
}

// ── Back arrow icon ───────────────────────────────────────────────────────────

@Composable
internal fun BackArrow(color: Color, modifier: Modifier = Modifier) {
    // Draws in the canvas's own coordinates, so the arrow points toward the left edge. It is made
    // of a shaft across the middle from 15 % to 85 % of the width, and a chevron from (45 %, 20 %)
    // through the tip at (15 %, 50 %) to (45 %, 80 %).
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // The stroke is 2 dp converted to pixels and is reused for both the line width and the
        // chevron path, so the two parts match.
        val sw = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        drawLine(color, Offset(w * 0.15f, h * 0.5f), Offset(w * 0.85f, h * 0.5f), sw.width, StrokeCap.Round)
        val path = Path().apply {
            moveTo(w * 0.45f, h * 0.2f)
            lineTo(w * 0.15f, h * 0.5f)
            lineTo(w * 0.45f, h * 0.8f)
        }
        drawPath(path, color, style = sw)
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun ProfileSetupBodyPreview() {
    // Renders the body step inside the app theme for the design preview.
    MyHimeTheme {
        bodyStepPreview()
    }
}

@Preview
@Composable
private fun ProfileSetupReviewPreview() {
    // Renders the review step inside the app theme for the design preview.
    MyHimeTheme {
        reviewStepPreview()
    }
}

/**
 * Started from a gender tap. delay is cancellable, so cancelling the job during the 250 ms wait
 * means onNext is never called.
 */
private suspend fun advanceAfterDelay(actions: ProfileSetupActions) {
    delay(250L)
    actions.onNext()
}
