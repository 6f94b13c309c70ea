package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import care.hime.myhime.R
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.components.HimeSection
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.components.HimeTabScaffold
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.HimeRadius
import care.hime.myhime.ui.theme.HimeSpacing
import care.hime.myhime.ui.theme.HimeThemeColors
import kotlinx.coroutines.launch

private const val NOT_SET = "ثبت نشده"

private val CardBorder = Color(0xFFE8EDF3)

private val ErrorBackground = Color(0xFFFDEEEE)

internal val SampleProfile = Profile(
    firstName = "آرین",
    lastName = "رستگار",
    gender = Gender.Male,
    birthDate = CalendarDate(1994, 3, 26),
    weightKg = 82.5,
    heightCm = 175,
    assignedDoctor = Doctor(
        id = 18,
        name = "مهران صدری",
        specialty = "ریه",
    ),
)

/**
 * On Loading and Error, this gives back the last known profile only while online. When offline it
 * returns null, and a Ready state never needs a retained copy.
 */
fun ProfileUiState.retainedProfileForReload(): Profile? = when (this) {
    is ProfileUiState.Loading -> retainedFallbackProfile?.takeUnless { isOffline }
    is ProfileUiState.Error -> retainedFallbackProfile?.takeUnless { isOffline }
    is ProfileUiState.Ready -> null
}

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
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The effect restarts whenever justSaved changes. The snackbar is launched in the screen's own
    // scope so that clearing the flag through onSavedMessageShown does not cancel it. If
    // showSnackbar ran directly here, the restart would cut the message short.
    LaunchedEffect(uiState.justSaved) {
        if (uiState.justSaved) {
            onSavedMessageShown()
            scope.launch { showSavedMessage(snackbarHostState) }
        }
    }

    // Whether the profile editor is open; saved across configuration changes.
    val editorVisible = rememberSaveable { mutableStateOf(false) }
    HimeTabScaffold(
        current = HimeTab.Profile,
        onTabSelected = onTabSelected,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            ProfileScreenBody(
                innerPadding = innerPadding,
                uiState = uiState,
                editorVisible = editorVisible,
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

private enum class ProfileBodyState { Loading, Error, Ready }

/**
 * The sealed state is reduced to a plain enum so one exhaustive mapping drives both the
 * accessibility label and the content branch.
 */
private fun ProfileUiState.bodyState(): ProfileBodyState =
    when (this) {
        is ProfileUiState.Loading -> ProfileBodyState.Loading
        is ProfileUiState.Error -> ProfileBodyState.Error
        is ProfileUiState.Ready -> ProfileBodyState.Ready
    }

@Composable
private fun ProfileScreenBody(
    innerPadding: PaddingValues,
    uiState: ProfileUiState,
    editorVisible: MutableState<Boolean>,
    onRetry: () -> Unit,
    onEdit: (ProfileField) -> Unit,
    onDismissEditor: () -> Unit,
    onSave: (ProfileEdit) -> Unit,
    onRetryDoctors: () -> Unit,
    onLogout: () -> Unit,
) {
    val cardShape = RoundedCornerShape(HimeRadius.Card)
    // The state name becomes the content description of the whole body, so assistive services can
    // tell which of the three states is showing.
    val stateName = stringResource(
        when (uiState.bodyState()) {
            ProfileBodyState.Loading -> R.string.profile_state_loading
            ProfileBodyState.Error -> R.string.profile_state_error
            ProfileBodyState.Ready -> R.string.profile_state_ready
        },
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .semantics { contentDescription = stateName },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            ProfileHero()
            when (uiState.bodyState()) {
                ProfileBodyState.Loading -> ProfileLoadingContent(cardShape)
                // This cast cannot fail, because bodyState yields Error only for a
                // ProfileUiState.Error.
                ProfileBodyState.Error -> ProfileErrorContent(
                    shape = cardShape,
                    offline = (uiState as ProfileUiState.Error).isOffline,
                    onRetry = onRetry,
                )
                ProfileBodyState.Ready -> {
                    // This cast cannot fail, because bodyState yields Ready only for a
                    // ProfileUiState.Ready.
                    val ready = uiState as ProfileUiState.Ready
                    DetailsCard(cardShape, ready.profile) { onEdit(it) }
                    HimeSection(
                        title = stringResource(R.string.profile_section_assigned_doctor),
                        titlePaddingTop = HimeSpacing.ScreenEdge * 2,
                        modifier = Modifier.padding(horizontal = HimeSpacing.ScreenEdge),
                    ) {
                        DoctorCard(
                            shape = cardShape,
                            profile = ready.profile,
                            actionsDisabled = ready.isMutating,
                            onEditField = { onEdit(it) },
                        )
                    }
                }
            }
            // Logout stays reachable in every state, including loading and error.
            LogoutAction(onLogout = onLogout)
        }
        // Only a loaded profile can be edited, and only with no mutation in flight.
        if (uiState is ProfileUiState.Ready && !uiState.isMutating) {
            // editorVisible survives configuration changes and leaving the Ready state. If the
            // state drops to Loading, Error or mutating, the editor is hidden but the flag stays
            // set, so it reappears once the state is Ready with no mutation.
            if (editorVisible.value) {
                // The editor covers the content down to the bottom bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = innerPadding.calculateBottomPadding())
                        .background(HimeThemeColors.Neutral.Surface),
                ) {
                    ProfileEditor(
                        field = uiState.editingField,
                        profile = uiState.profile,
                        doctors = uiState.doctors,
                        saving = uiState.savingField != null,
                        onSave = onSave,
                        onCancel = {
                            editorVisible.value = false
                            onDismissEditor()
                        },
                        onRetryDoctors = onRetryDoctors,
                    )
                }
            } else {
                // Edit button in the bottom end corner of the content area.
                EditFab(
                    onClick = {
                        editorVisible.value = true
                        onEdit(ProfileField.FirstName)
                    },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = HimeSpacing.ScreenEdge, bottom = HimeSpacing.ScreenEdge),
                )
            }
        }
    }
}

/** Shows the profile-saved confirmation in the snackbar. */
private suspend fun showSavedMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(SAVED_MESSAGE)
}
