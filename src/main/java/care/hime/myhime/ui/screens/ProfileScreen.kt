/*
 * Renders the profile tab, where a load state is turned into a spinner, a full-page error or the
 * profile cards. It also hosts a bottom-sheet editor for whichever field the state marks as being
 * edited, plus a confirmed logout. Data flows one way: ProfileUiState comes in, and every user
 * action leaves through a callback such as onEdit, onSave or onRetry; the screen never changes the
 * profile itself. Each editor keeps its own draft locally, works out whether saving is allowed,
 * and hands a ProfileEdit to the shared SheetFooter. Layout is forced right-to-left for the
 * Persian text, and the small icons are drawn on Canvas as fractions of their size.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.R
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ageInYears
import care.hime.myhime.data.todayGregorian
import care.hime.myhime.ui.components.BirthDateNote
import care.hime.myhime.ui.components.BmiSummary
import care.hime.myhime.ui.components.ChoiceTile
import care.hime.myhime.ui.components.DefaultBirthDate
import care.hime.myhime.ui.components.DoctorChoiceList
import care.hime.myhime.ui.components.HeightRange
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.components.HimeTabScaffold
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.JalaliDateWheels
import care.hime.myhime.ui.components.PersonGlyph
import care.hime.myhime.ui.components.PrimaryButton
import care.hime.myhime.ui.components.WeightRange
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.components.isAfter
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.components.toLatinDigits
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.loginBorder
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginHeadline
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginPrimaryLight
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary
import kotlinx.coroutines.launch

/**
 * Placeholder that InfoRow shows, in muted colour, when a row has no value.
 */
private const val NOT_SET = "ثبت نشده"

/**
 * This colour serves both as the card outline and as the progress indicator's track.
 * Shared by the vertical separator and the horizontal divider so both lines match.
 */
private val CardBorder = Color(0xFFE8EDF3)

/**
 * Fill colour behind ErrorBanner; the full-page LoadFailed block uses its own inline colours
 * instead.
 */
private val ErrorBackground = Color(0xFFFDEEEE)

/**
 * Fully populated profile with every optional field set, used by ProfileScreenPreview so that each
 * card shows a value instead of its empty prompt.
 */
internal val SampleProfile = Profile(
    firstName = "آرین",
    lastName = "رستگار",
    gender = Gender.Male,
    birthDate = CalendarDate(1994, 3, 26),
    weightKg = 82.5,
    heightCm = 175,
    doctor = Doctor(
        id = 18,
        name = "مهران صدری",
        profession = "ریه",
    ),
)

/** Profile screen: shows the profile, a load error or a spinner, plus the editor sheet and the confirm dialog. */
@Composable
fun ProfileScreen(
    uiState: ProfileUiState,
    onTabSelected: (HimeTab) -> Unit,
    onRetry: () -> Unit = {},
    onEdit: (ProfileField) -> Unit = {},
    onDismissEditor: () -> Unit = {},
    onSave: (ProfileEdit) -> Unit = {},
    onRetryDoctors: () -> Unit = {},
    onSavedMessageShown: () -> Unit = {},
    onLogout: () -> Unit = {},
) {
    // Remembered across recompositions so that the snackbar queue and any snackbar currently
    // showing survive while the screen stays composed.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on justSaved, so the effect runs again only when the flag changes, and it does nothing
    // when the new value is false. The snackbar runs in the remembered scope, not in the effect's
    // own coroutine. A change of key cancels only the effect's coroutine, so if the flag flips
    // back to false, the snackbar already on screen is not cut short.
    LaunchedEffect(uiState.justSaved) {
        if (uiState.justSaved) {
            // The caller is told that the message was consumed before the snackbar starts, rather
            // than after, because showSnackbar suspends until the snackbar is dismissed or times
            // out.
            onSavedMessageShown()
            scope.launch { showSaveSnackbar(snackbarHostState) }
        }
    }

    // The tab bar marks Profile as selected, and the snackbar host is placed in the scaffold.
    // Everything inside the scaffold body is laid out right-to-left, whatever the device locale
    // is.
    HimeTabScaffold(
        selectedTab = HimeTab.Profile,
        onTabSelected = onTabSelected,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The scaffold's innerPadding is passed down so that the body clears the tab bar and
            // the system bars.
            ProfileScreenBody(
                innerPadding = innerPadding,
                uiState = uiState,
                onRetry = onRetry,
                onEdit = onEdit,
                onDismissEditor = onDismissEditor,
                onSave = onSave,
                onRetryDoctors = onRetryDoctors,
                onLogout = onLogout,
            )
        }
    }
}

/**
 * Three mutually exclusive body states, derived from ProfileUiState by bodyState().
 */
private enum class ProfileBodyState { Loading, Error, Ready }

/**
 * The state is reduced to a plain enum so one exhaustive mapping drives both the
 * accessibility label and the content branch.
 */
private fun ProfileUiState.bodyState(): ProfileBodyState =
    when {
        // Checked first, so that a loaded profile wins over any error or loading flag. A profile
        // with a failed refresh stays Ready, and ProfileContent then shows the error as a banner
        // above the cards.
        profile != null -> ProfileBodyState.Ready
        // An error counts only once loading has stopped. For example, profile null, loadError set
        // and isLoading true gives Loading, so a retry in progress shows the spinner instead of
        // the stale error.
        loadError != null && !isLoading -> ProfileBodyState.Error
        else -> ProfileBodyState.Loading
    }

@Composable
private fun ProfileScreenBody(
    innerPadding: PaddingValues,
    uiState: ProfileUiState,
    onRetry: () -> Unit,
    onEdit: (ProfileField) -> Unit,
    onDismissEditor: () -> Unit,
    onSave: (ProfileEdit) -> Unit,
    onRetryDoctors: () -> Unit,
    onLogout: () -> Unit,
) {
    // The string resource is resolved on every composition, so the accessibility label follows the
    // current state.
    val stateName = stringResource(
        when (uiState.bodyState()) {
            ProfileBodyState.Loading -> R.string.profile_state_loading
            ProfileBodyState.Error -> R.string.profile_state_error
            ProfileBodyState.Ready -> R.string.profile_state_ready
        },
    )
    // The Box holds the scrolling column and, as a later child drawn on top, the editor sheet. The
    // state label on it lets screen readers announce loading, error or ready.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .semantics { contentDescription = stateName },
    ) {
        // A single scroll container holds the top bar, the state content and the logout button, so
        // all of them scroll together.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            ProfileTopBar()
            when (uiState.bodyState()) {
                // Full-width spinner 48dp below the top bar, shown only while there is no profile
                // yet.
                ProfileBodyState.Loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = loginPrimary)
                }
                // In this branch loadError is non-null, as bodyState requires; orEmpty only
                // satisfies the String parameter type.
                ProfileBodyState.Error -> LoadFailed(
                    message = uiState.loadError.orEmpty(),
                    onRetry = onRetry,
                )
                // bodyState yields Ready only when the profile is loaded.
                ProfileBodyState.Ready -> ProfileContent(
                    profile = uiState.profile!!,
                    state = uiState,
                    onRetry = onRetry,
                    onEdit = onEdit,
                )
            }
            // Placed outside the when, so the logout button is available in every state, including
            // loading and error.
            LogoutAction(onLogout = onLogout)
        }
        // Editor sheet for the field currently being edited.
        uiState.profile?.let { profile ->
            uiState.editing?.let { field ->
                EditorSheet(field, profile, uiState, onDismissEditor, onSave, onRetryDoctors)
            }
        }
    }
}

/** Shows the profile-saved confirmation in the snackbar. */
private suspend fun showSaveSnackbar(snackbarHostState: SnackbarHostState) {
    // Any snackbar already on screen is dismissed first. showSnackbar waits for the current one to
    // finish, so without this step a second save message would queue behind the first.
    snackbarHostState.currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar("ذخیره شد")
}

@Composable
private fun ProfileTopBar() {
    Box(
        modifier = Modifier.fillMaxWidth().height(56.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Fixed 56dp bar holding only the centred title; it has no navigation actions.
        Text(text = "پروفایل", color = loginPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun LoadFailed(message: String, onRetry: () -> Unit) {
    // Full-page error used only when there is no profile to show. ErrorBanner is the compact form
    // used above loaded content.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = message, fontSize = 14.sp, color = Color(0xFFC62828),
            modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFFFCE0E0)).padding(12.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = loginPrimary)) { Text("تلاش مجدد") }
    }
}

/** The logout button; [onLogout] runs only after the user confirms in the dialog. */
@Composable
private fun LogoutAction(onLogout: () -> Unit) {
    // Dialog visibility is plain remembered state, local to this composable; it is not part of
    // ProfileUiState.
    val showDialog = remember { mutableStateOf(false) }
    // A click only opens the dialog; logging out needs a second, confirming tap.
    val onLogoutClick = { showDialog.value = true }
    Column(Modifier.padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(28.dp))
        // Logout button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, loginBorder, RoundedCornerShape(14.dp))
                .clickable(onClick = onLogoutClick)
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "خروج از حساب",
                color = loginError,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(24.dp))
    }
    // The dialog is composed only while the flag is set. Dismissing it by tapping outside, by back
    // press or by the cancel button all clear the flag without calling onLogout.
    if (showDialog.value) {
        // The confirm action clears the flag first and then calls onLogout, so the dialog is
        // closed even if the callback navigates away.
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = { TextButton(onClick = { showDialog.value = false; onLogout() }) { Text("خروج") } },
            dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("انصراف") } },
            title = { Text("خروج از حساب") },
            text = { Text("آیا مطمئن هستید؟") },
            containerColor = Color.White,
        )
    }
}

@Composable
private fun ProfileContent(
    profile: Profile,
    state: ProfileUiState,
    onRetry: () -> Unit,
    onEdit: (ProfileField) -> Unit,
) {
    // The screen body scrolls this column together with the logout button below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Thin progress line while loading.
        if (state.isLoading) {
            // With a profile already shown, isLoading means a background reload. A thin bar is
            // used here instead of replacing the content with the full spinner.
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(2.dp)),
                color = loginPrimary,
                trackColor = CardBorder,
            )
        }
        // Load error with a retry action.
        state.loadError?.let {
            Spacer(Modifier.height(8.dp))
            // The banner's retry uses the same onRetry as the full-page error.
            ErrorBanner(it, onRetry = onRetry)
        }

        Spacer(Modifier.height(8.dp))
        IdentityHeader(profile = profile)

        // Section titles are plain Text placed above each card, and every card fills the column
        // width.
        SectionTitle("اندازه‌های بدن")
        BodyCard(profile = profile, onEdit = onEdit)

        SectionTitle("اطلاعات فردی")
        PersonalInfoCard(profile = profile, onEdit = onEdit)

        SectionTitle("پزشک معالج")
        // The whole doctor card maps to ProfileField.Doctor, whether it shows the empty prompt or
        // a chosen doctor.
        DoctorCard(
            doctor = profile.doctor,
            onClick = { onEdit(ProfileField.Doctor) },
        )
    }
}

/** Shared card surface: white, 1dp outline, 16dp corners. */
private fun Modifier.profileCard(): Modifier =
    this
        .clip(RoundedCornerShape(16.dp))
        .background(Color.White)
        .border(1.dp, CardBorder, RoundedCornerShape(16.dp))

@Composable
private fun SectionTitle(text: String) {
    // The 4dp start inset lines the title up just inside the card outline below it.
    Text(
        text = text,
        modifier = Modifier.padding(top = 24.dp, bottom = 10.dp, start = 4.dp),
        color = loginTextMain,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}

// Identity header: the avatar circle with the initial or a glyph, the full name and the
// age and gender line.
@Composable
private fun IdentityHeader(profile: Profile) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(60.dp).clip(CircleShape).background(loginPrimary),
            contentAlignment = Alignment.Center,
        ) {
            // The first non-space character of the first name is used, falling back to the last
            // name. For example, first name "  " and last name " Ava" gives 'A'. With both blank,
            // the glyph is drawn instead.
            val initial = profile.firstName.trim().firstOrNull()
                ?: profile.lastName.trim().firstOrNull()
            if (initial != null) {
                Text(initial.toString(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            } else {
                PersonGlyph(color = Color.White, modifier = Modifier.size(28.dp))
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // A blank full name is replaced by a muted prompt, and the colour switches on the same
            // isBlank test, so the two always agree.
            Text(
                profile.fullName.ifBlank { "نام شما ثبت نشده" },
                color = if (profile.fullName.isBlank()) loginTextMuted else loginHeadline,
                fontSize = 21.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // The subtitle is built from two optional parts: the age phrase, present only with a
            // birth date, and the gender label, which can be null. Nulls are dropped before
            // joining. Age 30 with no gender label gives just the age phrase; with both parts
            // missing, the fallback prompt is shown instead.
            Text(
                listOfNotNull(profile.birthDate?.let { ageInYears(it) }?.let { "$it ساله" }, profile.gender.label())
                    .joinToString("، ")
                    .ifEmpty { "اطلاعات خود را کامل کنید تا گزارش‌ها دقیق‌تر شوند." },
                color = loginTextSecondary,
                fontSize = 13.sp,
            )
        }
    }
}

@Composable
private fun BodyCard(
    profile: Profile,
    onEdit: (ProfileField) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .profileCard()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // IntrinsicSize.Min makes the row as tall as its tallest tile, which gives the separator's
        // fillMaxHeight a bounded height to fill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The click lambda is remembered against onEdit, so the tile receives the same
            // instance across recompositions until onEdit itself changes.
            MetricTile(
                label = "قد",
                value = profile.heightCm?.toString(),
                unit = "سانتی‌متر",
                onClick = remember(onEdit) { { onEdit(ProfileField.Height) } },
                modifier = Modifier.weight(1f),
            )

            // Vertical separator between the two tiles
            Box(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(CardBorder),
            )

            // Weight is formatted with formatKg, the same formatter that NumberEditor uses to seed
            // its text, so the tile and the editor show the same form.
            MetricTile(
                label = "وزن",
                value = profile.weightKg?.formatKg(),
                unit = "کیلوگرم",
                onClick = remember(onEdit) { { onEdit(ProfileField.Weight) } },
                modifier = Modifier.weight(1f),
            )
        }

        // This divider separates the metric tiles from the BMI summary, and it is inset to match
        // the tiles' padding.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 8.dp),
            color = CardBorder,
        )

        Box(
            modifier = Modifier.padding(
                start = 8.dp,
                top = 14.dp,
                end = 8.dp,
                bottom = 8.dp,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // BMI comes from the profile as a property, not from the height and weight shown
            // above, so this card does no calculation itself.
            BmiSummary(bmi = profile.bmi)
        }
    }
}

// A clickable card that shows a label with an edit icon, then either a value with its unit
// or an add prompt when no value is set.
@Composable
private fun MetricTile(
    label: String,
    value: String?,
    unit: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before clickable, so the press ripple is drawn with the tile's rounded
    // corners. onClickLabel gives accessibility services an action name built from the label.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                onClickLabel = "ویرایش $label",
                onClick = onClick,
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = loginTextSecondary,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f),
            )
            // Weight on the label pushes the pencil to the row's end edge, which is the left side
            // under RTL.
            PencilIcon(color = loginPrimary, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(6.dp))
        // A null value shows an add prompt in primary colour instead of the value and unit,
        // inviting the first entry.
        if (value != null) {
            Row(verticalAlignment = Alignment.Top) {
                // alignByBaseline overrides the row's Top alignment for both texts, so the 26sp
                // value and the 12sp unit sit on a shared baseline.
                Text(
                    text = value,
                    color = loginTextMain,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.alignByBaseline(),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = unit,
                    color = loginTextSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.alignByBaseline(),
                )
            }
        } else {
            Text(
                text = "افزودن",
                color = loginPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 5.dp),
            )
        }
    }
}

@Composable
private fun PersonalInfoCard(profile: Profile, onEdit: (ProfileField) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().profileCard()) {
        // A blank full name is turned into null, so the row shows NOT_SET instead of an empty
        // value.
        InfoRow(
            label = "نام و نام خانوادگی",
            value = profile.fullName.takeIf { it.isNotBlank() },
            onClick = remember(onEdit) { { onEdit(ProfileField.Name) } }
        )
        RowDivider()
        InfoRow(
            label = "جنسیت",
            value = profile.gender.label(),
            onClick = remember(onEdit) { { onEdit(ProfileField.Gender) } }
        )
        RowDivider()
        // The stored date is Gregorian and is converted to Jalali only for display.
        InfoRow(
            label = "تاریخ تولد",
            value = profile.birthDate?.let { Jalali.format(Jalali.fromGregorian(it)) },
            onClick = remember(onEdit) { { onEdit(ProfileField.BirthDate) } }
        )
    }
}

// A missing value is shown as a muted placeholder instead of the value.
@Composable
private fun InfoRow(label: String, value: String?, onClick: () -> Unit) {
    // The whole row is the click target, and its accessibility action name is built from the
    // label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "ویرایش $label", onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = loginTextSecondary, fontSize = 14.sp)
        Spacer(Modifier.width(16.dp))
        // Weight plus TextAlign.End put the value at the row's end edge. A long value is cut to
        // one line with an ellipsis, so the label and the chevron keep their place.
        Text(
            text = value ?: NOT_SET,
            modifier = Modifier.weight(1f),
            color = if (value != null) loginTextMain else loginTextMuted,
            fontSize = 14.5.sp,
            fontWeight = if (value != null) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.width(8.dp))
        // Drawn by ForwardChevron, which mirrors itself for right-to-left layout.
        ForwardChevron(color = loginTextMuted, modifier = Modifier.size(16.dp))
    }
}

@Composable
private fun RowDivider() {
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = CardBorder)
}

// The doctor card shows a prompt to choose a doctor when none is set, or the chosen
// doctor's name, profession and a change action otherwise.
@Composable
private fun DoctorCard(doctor: Doctor?, onClick: () -> Unit) {
    // With no doctor, only the button is clickable. With a doctor, the whole card is the click
    // target, so the two branches use different layouts.
    if (doctor == null) {
        Column(
            modifier = Modifier.fillMaxWidth().profileCard().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("هنوز پزشک معالجی انتخاب نکرده‌اید.", color = loginTextMain, fontSize = 14.sp)
            Spacer(Modifier.height(14.dp))
            PrimaryButton("انتخاب پزشک", onClick)
        }
    } else {
        // profileCard is applied before clickable, so the ripple is clipped to the card's rounded
        // shape.
        Row(
            modifier = Modifier.fillMaxWidth().profileCard()
                .clickable(onClickLabel = "تغییر پزشک معالج", onClick = onClick)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(loginPrimaryLight),
                contentAlignment = Alignment.Center
            ) { StethoscopeIcon(loginPrimary, Modifier.size(24.dp)) }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(doctor.name, color = loginTextMain, fontSize = 15.5.sp, fontWeight = FontWeight.Bold)
                // Profession is optional; when it is missing, its spacer is skipped too, so the
                // name stays centred without a gap below it.
                doctor.profession?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(it, color = loginTextSecondary, fontSize = 13.sp)
                }
            }
            Text("تغییر", color = loginPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ErrorBanner(message: String, onRetry: () -> Unit) {
    // The message takes the remaining width, and the retry button sits at the end; only 4dp end
    // padding is used because TextButton brings its own padding.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(ErrorBackground).padding(start = 14.dp, end = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(message, modifier = Modifier.weight(1f), color = loginError, fontSize = 12.sp)
        TextButton(onClick = onRetry, content = ProfileScreenSingletons.errorBannerRetryLabel)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditorSheet(
    field: ProfileField, profile: Profile,
    state: ProfileUiState, onDismiss: () -> Unit, onSave: (ProfileEdit) -> Unit, onRetryDoctors: () -> Unit
) {
    // Wrapping isSaving in updated state lets the confirmValueChange lambda, captured once by the
    // sheet state, read the current value instead of the value it had when first composed.
    val freshState = rememberUpdatedState(state.isSaving)
    // skipPartiallyExpanded opens the sheet fully at once. confirmValueChange rejects only a move
    // to Hidden while saving; for example, a swipe down during a save returns false, so the sheet
    // stays open.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // The sheet cannot be hidden while a save is in progress
        confirmValueChange = { value -> value != SheetValue.Hidden || !freshState.value }
    )
    // Back-press dismissal is turned off during a save by recomputing the properties on each
    // composition. Every other dismissal goes to onDismiss, which the caller must handle to clear
    // the editing field.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White,
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = !state.isSaving)
    ) {
        // Forces right-to-left layout for the Persian sheet content whatever the device locale is;
        // this applies only inside the sheet.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // navigationBarsPadding keeps the footer above the system navigation bar, and the
            // scroll lets tall editors, such as the doctor list with search, fit on short screens.
            Column(
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                EditorSheetContent(field, profile, state, onSave, onRetryDoctors)
            }
        }
    }
}

// Editor content of the sheet: one editor per profile field, each given the shared save footer.
@Composable
private fun EditorSheetContent(
    field: ProfileField,
    profile: Profile,
    state: ProfileUiState,
    onEdit: (ProfileEdit) -> Unit,
    onRetryDoctors: () -> Unit,
) {
    // imePadding lifts the fields and the save button above the on-screen keyboard while a text
    // field has focus.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
    ) {
        // This footer closes over state, so every editor shows the current saveError and isSaving
        // without passing them along. Each editor supplies only its own enabled flag and its save
        // action.
        val footer: @Composable (Boolean, () -> Unit) -> Unit = { enabled, onSave ->
            SheetFooter(error = state.saveError, saving = state.isSaving, enabled = enabled, onSave = onSave)
        }
        // The when has no else branch, so a new ProfileField value stops compilation until it is
        // given an editor here.
        when (field) {
            ProfileField.Name -> NameEditor(profile, onEdit, footer)
            ProfileField.Gender -> GenderEditor(profile, onEdit, footer)
            ProfileField.BirthDate -> BirthDateEditor(profile, onEdit, footer)
            // Parse yields null for non-integer text or a value outside HeightRange, and the cast
            // in isUnchanged holds because this parse only ever builds ProfileEdit.Height.
            ProfileField.Height -> NumberEditor(
                label = "قد", unit = "سانتی‌متر",
                value = profile.heightCm?.toString().orEmpty(), decimal = false,
                hint = "بین ${HeightRange.first} و ${HeightRange.last} سانتی‌متر",
                parse = { raw -> raw.toIntOrNull()?.takeIf { it in HeightRange }?.let(ProfileEdit::Height) },
                isUnchanged = { (it as ProfileEdit.Height).cm == profile.heightCm },
                onEdit = onEdit, footer = footer,
            )
            // Parse checks the range on the raw number, then rounds to one decimal. For example,
            // "72.46" is in range, 72.46 × 10 = 724.6 rounds to 725, and 725 / 10 = 72.5 is sent.
            ProfileField.Weight -> NumberEditor(
                label = "وزن", unit = "کیلوگرم", decimal = true,
                value = profile.weightKg?.formatKg().orEmpty(),
                hint = "بین ${WeightRange.start.formatKg()} و ${WeightRange.endInclusive.formatKg()} کیلوگرم",
                parse = { raw ->
                    // Weight is kept to one decimal place.
                    raw.toDoubleOrNull()?.takeIf { it in WeightRange }?.let { ProfileEdit.Weight(Math.round(it * 10.0) / 10.0) }
                },
                isUnchanged = { (it as ProfileEdit.Weight).kg == profile.weightKg },
                onEdit = onEdit, footer = footer,
            )
            // The doctor editor also takes onRetryDoctors, because its list loads separately from
            // the profile.
            ProfileField.Doctor -> DoctorPicker(profile, state, onRetryDoctors, onEdit, footer)
        }
    }
}

@Composable
private fun SheetTitle(title: String) {
    Text(
        text = title,
        color = loginTextMain,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        modifier = Modifier.padding(bottom = 18.dp),
    )
}

@Composable
private fun SheetFooter(error: String?, saving: Boolean, enabled: Boolean, onSave: () -> Unit) {
    // SheetFooter emits its children straight into the editor's column, so the spacer separates
    // the footer from the editor above it.
    Spacer(Modifier.height(20.dp))
    error?.let {
        Text(text = it, color = loginError, fontSize = 13.sp, modifier = Modifier.padding(bottom = 10.dp))
    }
    // The button is disabled while saving even when the draft is valid, and it shows its loading
    // state then, so one draft cannot be submitted twice.
    PrimaryButton(
        text = "ذخیره",
        onClick = onSave,
        enabled = enabled && !saving,
        isLoading = saving,
    )
}

@Composable
private fun NameEditor(
    profile: Profile,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // The drafts start from the stored names and survive configuration changes, but they are set
    // only once, when the editor first enters composition.
    var first by rememberSaveable { mutableStateOf(profile.firstName) }
    var last by rememberSaveable { mutableStateOf(profile.lastName) }
    // Focus the first field as the sheet appears.
    val firstFocus = remember { FocusRequester() }
    // Runs once per editor instance, focusing the first name field when the sheet opens.
    LaunchedEffect(Unit) { firstFocus.requestFocus() }

    SheetTitle("نام و نام خانوادگی")
    HimeTextField(
        value = first,
        onValueChange = { first = it },
        label = "نام",
        modifier = Modifier.focusRequester(firstFocus),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    )
    Spacer(Modifier.height(12.dp))
    HimeTextField(
        value = last,
        onValueChange = { last = it },
        label = "نام خانوادگی",
    )

    // The trimmed drafts are compared with the stored names. For example, a stored "Ava" against a
    // typed "Ava " counts as unchanged for that field.
    val changed = first.trim() != profile.firstName || last.trim() != profile.lastName
    // Both names must be non-blank, so clearing either one disables saving, even though the text
    // differs from the stored value.
    val canSave = first.isNotBlank() && last.isNotBlank() && changed
    // The edit sends the trimmed names, matching what the changed test compared.
    footer(canSave) { onSave(ProfileEdit.Name(first.trim(), last.trim())) }
}

// MARK: - Gender

@Composable
private fun GenderEditor(
    profile: Profile,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // The draft starts from the stored gender, which may be Unknown.
    var gender by rememberSaveable { mutableStateOf(profile.gender) }

    SheetTitle("جنسیت")
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only Male and Female are offered, so Unknown can never be picked. A profile that starts
        // at Unknown shows no tile selected.
        listOf(Gender.Male, Gender.Female).forEach { option ->
            ChoiceTile(
                text = option.label() ?: "",
                selected = gender == option,
                onClick = { gender = option },
                modifier = Modifier.weight(1f),
            )
        }
    }

    // Saving needs a real choice that differs from the stored one. From Unknown, picking Male
    // enables save; switching back to the stored value disables it again.
    val canSave = gender != Gender.Unknown && gender != profile.gender
    footer(canSave) { onSave(ProfileEdit.Sex(gender)) }
}

// MARK: - Birth date

@Composable
private fun BirthDateEditor(
    profile: Profile,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // The profile holds a Gregorian date and the wheels a Jalali one; with no date stored the
    // wheels start at DefaultBirthDate.
    var picked by remember { mutableStateOf(profile.birthDate?.let(Jalali::fromGregorian) ?: DefaultBirthDate) }
    // Today is read once, so the note does not change while the sheet stays open.
    val today = remember { todayGregorian() }

    SheetTitle("تاریخ تولد")
    JalaliDateWheels(date = picked, onDateChange = { picked = it })
    Spacer(Modifier.height(16.dp))
    // The picked Jalali date is converted back to Gregorian on every composition, and that result
    // drives the note, the save test and the edit sent.
    val birth = Jalali.toGregorian(picked)
    BirthDateNote(birth, today)

    // A future date is never saved, nor the stored date unchanged.
    val canSave = !isAfter(birth, today) && birth != profile.birthDate
    footer(canSave) { onSave(ProfileEdit.BirthDate(birth)) }
}

/** Longest text the number editor accepts. */
private val NumberEditorMaxChars = 5

/**
 * Reads the number field's text from its state.
 */
private fun numberEditorText(state: MutableState<String>): String = state.value

/**
 * Writes the number field's text; it is called only after the input has been checked.
 */
private fun setNumberEditorText(state: MutableState<String>, text: String) {
  state.value = text
}

/**
 * One number field (height or weight) with its unit and accepted range. [parse] turns the text
 * into the edit to send, or null when it is not a number in range; [isUnchanged] tells whether that
 * edit only repeats the stored value.
 */
@Composable
private fun NumberEditor(
    label: String,
    unit: String,
    value: String,
    decimal: Boolean,
    hint: String,
    parse: (String) -> ProfileEdit?,
    isUnchanged: (ProfileEdit) -> Boolean,
    onEdit: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
  // Seeded from the profile once; the text survives configuration changes.
  val text = rememberSaveable { mutableStateOf(value) }
  // Focused once when the editor appears, so the numeric keyboard opens straight away.
  val focus = remember { FocusRequester() }
  LaunchedEffect(Unit) { focus.requestFocus() }

  SheetTitle(label)
  // The text is parsed on every composition, so edit and canSave always match the text currently
  // shown. Both the Done action and the save button reuse these same values.
  val edit = parse(numberEditorText(text))
  // Save stays off for text out of range and for the stored value unchanged.
  val canSave = edit != null && !isUnchanged(edit)
  // The field is controlled: it shows only the text held in state, so input that
  // onNumberEditorInput rejects never appears in it.
  HimeTextField(
      value = numberEditorText(text),
      onValueChange = { onNumberEditorInput(decimal, text, it) },
      label = label,
      modifier = Modifier.focusRequester(focus),
      suffix = unit,
      supportingText = hint,
      keyboardOptions = KeyboardOptions(
          keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number,
          imeAction = ImeAction.Done,
      ),
      keyboardActions = KeyboardActions(onDone = { onNumberEditorDone(canSave, edit, onEdit) }),
  )
  // Clicks are possible only when canSave holds, since the footer disables the button otherwise;
  // the null check in onNumberEditorSave backs that up.
  footer(canSave) { onNumberEditorSave(edit, onEdit) }
}

/**
 * Normalizes digits and decimal separators (Arabic decimal separator and '/' become '.'), then
 * keeps the text only if it is digits with at most one dot (dots only when allowed).
 */
private fun onNumberEditorInput(allowDecimal: Boolean, state: MutableState<String>, input: String) {
  // The separators are normalised before checking, so each spelling of the decimal point ends as
  // '.'. For example, "82/5" becomes "82.5".
  val text = input.toLatinDigits().replace('\u066b', '.').replace('/', '.')
  // isDigit accepts any Unicode decimal digit, not only 0 to 9. With decimals off, any dot fails
  // the first test. For example, "1.2.3" fails on its second dot, and "175.55" fails the
  // 5-character limit.
  if (text.all { it.isDigit() || allowDecimal && it == '.' } &&
      text.count { it == '.' } <= 1 &&
      text.length <= NumberEditorMaxChars) {
    // A rejected change is dropped whole, so the field keeps its previous text instead of a
    // trimmed version of the new one.
    setNumberEditorText(state, text)
  }
}

private fun KeyboardActionScope.onNumberEditorDone(
    canSave: Boolean,
    edit: ProfileEdit?,
    onSave: (ProfileEdit) -> Unit,
) {
  // The keyboard's Done key saves only under the same canSave condition as the button, so Done
  // does nothing for an unchanged or out-of-range value.
  if (canSave && edit != null) onSave(edit)
}

private fun onNumberEditorSave(edit: ProfileEdit?, onSave: (ProfileEdit) -> Unit) {
  // Declared with a KeyboardActionScope receiver only so that it can be called from the onDone
  // lambda; the receiver is not used.
  if (edit != null) onSave(edit)
}

@Composable
private fun DoctorPicker(
    profile: Profile,
    uiState: ProfileUiState,
    onRetryDoctors: () -> Unit,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (hasChanges: Boolean, onSave: () -> Unit) -> Unit,
) {
  // The selection starts at the current doctor's id, or null when none is assigned, and it
  // survives configuration changes.
  var selectedId by rememberSaveable { mutableStateOf(profile.doctor?.id) }
  // The query is kept even when the search field is hidden, so it stays empty for short lists.
  var query by rememberSaveable { mutableStateOf("") }
  val doctors = uiState.doctors

  SheetTitle("پزشک معالج")
  when {
    // An error shows only when no list has arrived and no load is running. While a retry is
    // loading, the next branch's spinner shows instead.
    doctors == null && uiState.doctorsError != null && !uiState.isLoadingDoctors -> {
      Text(uiState.doctorsError, color = loginError, fontSize = 13.sp)
      TextButton(onClick = onRetryDoctors) { Text("تلاش مجدد") }
    }
    // A missing list with no error, or with a load in progress, shows a fixed-height spinner, so
    // the sheet does not jump in size.
    doctors == null -> Box(
        Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator(color = loginPrimary)
    }
    // Reached only when doctors is non-null, because the earlier branches catch null; an empty
    // list shows a message and offers no choices.
    doctors.isEmpty() ->
        Text(
            "هنوز پزشکی در سامانه ثبت نشده است.",
            color = loginTextSecondary,
            fontSize = 14.sp,
        )
    else -> {
      // Search is only offered for longer lists.
      if (doctors.size > 6) {
        // The search field appears only above six entries. For example, seven doctors show it and
        // six do not.
        HimeTextField(
            value = query,
            onValueChange = { query = it },
            label = "جستجوی نام یا تخصص",
        )
        Spacer(Modifier.height(12.dp))
      }
      // The list is capped at 360dp tall inside the scrolling sheet. A "none" option is offered
      // only when a doctor is currently assigned, which lets the user clear it by selecting null.
      DoctorChoiceList(
          doctors = doctors,
          query = query,
          selectedId = selectedId,
          onSelect = { selectedId = it },
          modifier = Modifier.heightIn(max = 360.dp),
          noneLabel = "بدون پزشک معالج".takeIf { profile.doctor != null },
      )
    }
  }

  // Saving needs a loaded list and a selection different from the current one. For example, with
  // doctor 18 assigned, choosing "none" sets selectedId to null, so hasChanges is true and
  // AssignedDoctor(null) is sent.
  val hasChanges = doctors != null && selectedId != profile.doctor?.id
  footer(hasChanges) { onSave(ProfileEdit.AssignedDoctor(selectedId)) }
}

// Small icon drawings (pencil, forward chevron, stethoscope) and the profile screen previews.
@Composable
private fun PencilIcon(color: Color, modifier: Modifier = Modifier) {
    // All points are fractions of the canvas width and height, so the drawing scales to any size
    // the modifier gives it.
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val stroke = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val body = Path().apply {
            moveTo(w * 0.14f, h * 0.86f)
            lineTo(w * 0.20f, h * 0.64f)
            lineTo(w * 0.66f, h * 0.18f)
            lineTo(w * 0.82f, h * 0.34f)
            lineTo(w * 0.36f, h * 0.80f)
            close()
        }
        // The closed path draws the pencil outline, running from the tip at the lower left to the
        // upper-right end, and it is stroked, not filled.
        drawPath(body, color, style = stroke)
        // line across the shaft near the tip end
        drawLine(
            color,
            start = Offset(w * 0.56f, h * 0.28f),
            end = Offset(w * 0.72f, h * 0.44f),
            strokeWidth = stroke.width,
            cap = StrokeCap.Round,
        )
    }
}

@Composable
private fun ForwardChevron(color: Color, modifier: Modifier = Modifier) {
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // The chevron is mirrored under right-to-left layout, so it always points in the reading
        // direction.
        val rtl = layoutDirection == LayoutDirection.Rtl
        // Under RTL, both ends sit at 0.62 of the width and the middle point at 0.36, so the tip
        // points left. Under LTR, the ends sit at 0.38 and the tip at 0.64, pointing right.
        val xTop = if (rtl) w * 0.62f else w * 0.38f
        val xBot = if (rtl) w * 0.36f else w * 0.64f
        val path = Path().apply {
            moveTo(xTop, h * 0.20f)
            lineTo(xBot, h * 0.50f)
            lineTo(xTop, h * 0.80f)
        }
        drawPath(
            path,
            color,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

@Composable
private fun StethoscopeIcon(color: Color, modifier: Modifier = Modifier) {
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val stroke = Stroke(width = 1.7.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        // The fixed x fractions are the left ear tube, the right end where the chest piece hangs,
        // the second ear tube at 0.52 and the hose drop at 0.35.
        val left = w * 0.18f
        val right = w * 0.78f
        val ear = w * 0.52f
        val hose = w * 0.35f
        // ear tubes and hose
        val tube = Path().apply {
            // The first subpath draws the two ear tubes joined by a U-shaped curve at the bottom.
            moveTo(left, h * 0.10f)
            lineTo(left, h * 0.38f)
            cubicTo(left, h * 0.62f, ear, h * 0.62f, ear, h * 0.38f)
            lineTo(ear, h * 0.10f)
            // moveTo starts a second, separate subpath for the hose, so both are stroked in one
            // drawPath call without a connecting line.
            moveTo(hose, h * 0.56f)
            lineTo(hose, h * 0.70f)
            cubicTo(hose, h * 0.94f, right, h * 0.94f, right, h * 0.70f)
            lineTo(right, h * 0.60f)
        }
        // On a square canvas the disc is centred at 0.50 of the height with a radius of 0.10, so
        // its top edge is at 0.40 and its bottom edge at 0.60 of the height. The hose ends at
        // 0.60, on the disc's bottom edge; on a 24dp icon that point is at 14.4dp.
        drawPath(tube, color, style = stroke)
        // chest-piece disc
        drawCircle(color, radius = w * 0.10f, center = Offset(right, h * 0.50f), style = stroke)
    }
}

/**
 * Preview of the populated state; the second positional argument is the onTabSelected callback.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ProfileScreenPreview() {
    care.hime.myhime.ui.theme.MyHimeTheme {
        ProfileScreen(
            uiState = ProfileUiState(
                profile = SampleProfile,
            ),
            {},
        )
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ProfileScreenEmptyPreview() {
    // A profile with blank names, Unknown gender and every nullable field null, so the preview
    // shows each fallback: the glyph avatar, the name and subtitle prompts, the add tiles, the
    // NOT_SET rows and the choose-doctor card.
    val profile = care.hime.myhime.data.Profile("", "", care.hime.myhime.data.Gender.Unknown, null, null, null, null)
    care.hime.myhime.ui.theme.MyHimeTheme {
        ProfileScreen(
            uiState = ProfileUiState(
                profile = profile,
            ),
            {},
        )
    }
}
