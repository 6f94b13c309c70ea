/*
 * Builds the app's navigation graph. Each route gets its view model, turns that view model's state
 * flow into Compose state, and hands the state plus callback objects to its screen. Steps that
 * react to state run in LaunchedEffect blocks keyed on the field that changes, through callable
 * objects holding the NavController and the State. Tab screens re-run their action on every resume
 * through OnScreenShown, and tab switches go through navigateToTab so Home stays at the bottom of
 * the back stack. Session expiry and logout feed one shared collector built on the NavController.
 */
package care.hime.myhime.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import care.hime.myhime.ui.auth.AuthViewModel
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.home.HomeViewModel
import care.hime.myhime.ui.onboarding.ProfileSetupViewModel
import care.hime.myhime.ui.profile.ProfileViewModel
import care.hime.myhime.ui.reports.ReportDetailViewModel
import care.hime.myhime.ui.reports.ReportsViewModel
import care.hime.myhime.ui.screens.HomeScreen
import care.hime.myhime.ui.screens.OtpVerifyScreen
import care.hime.myhime.ui.screens.PhoneEntryScreen
import care.hime.myhime.ui.screens.ProfileScreen
import care.hime.myhime.ui.screens.ProfileSetupActions
import care.hime.myhime.ui.screens.ProfileSetupScreen
import care.hime.myhime.ui.screens.ReportDetailScreen
import care.hime.myhime.ui.screens.ReportsScreen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The app's screens over the routes in [Screen], each with its view model. [sessionExpired] sends the
 * app back to phone entry from anywhere; [onLogout] ends the session and then calls its argument.
 */
@Composable
fun AppNavigation(
    startDestination: String,
    sessionExpired: Flow<Unit>,
    onLogout: (onDone: () -> Unit) -> Unit,
) {
    // Created once for this graph; every route below and the session collector share it.
    val navController = rememberNavController()
    // Keyed on navController, so the collector is rebuilt only if the controller changes. The same
    // instance receives both the session-expiry signals and the logout emit further down.
    val toPhoneEntry = remember(navController) { PhoneEntryCollector(navController) }
    // Tied to this composable's lifetime. The logout callback needs it because emit suspends and
    // that callback does not.
    val scope = rememberCoroutineScope()
    // Collects while this composable stays in the composition, and restarts only if a different
    // flow is passed. Each Unit the flow sends goes to toPhoneEntry.
    LaunchedEffect(sessionExpired) { sessionExpired.collect(toPhoneEntry) }

    // startDestination is read when the graph is first created; all route names come from Screen.
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.PhoneEntry) {
            // Scoped to the phone-entry back stack entry, so the code route can reach this same
            // instance through that entry.
            val viewModel: AuthViewModel = viewModel()
            val uiState = viewModel.uiState.collectAsState()
            // Holds the State object rather than its value, so each call reads the current step.
            // remember without a key keeps one instance for this entry.
            val toOtp = remember { OtpVerifyNavigation(navController, uiState) }
            // Runs on first composition and again each time step changes, but not when other
            // fields change.
            LaunchedEffect(uiState.value.step) { toOtp() }
            PhoneEntryScreen(uiState = uiState.value, onSendOtp = viewModel::requestOtp)
        }
        composable(Screen.OtpVerify) { entry ->
            // The code screen shares the phone screen's view model, which holds the number.
            val phoneEntry = remember(entry) { navController.getBackStackEntry(Screen.PhoneEntry) }
            // getBackStackEntry needs PhoneEntry to still be on the back stack. Passing that entry
            // here returns the phone screen's existing view model, not a new one scoped to this
            // route.
            val viewModel: AuthViewModel = viewModel(phoneEntry)
            val uiState = viewModel.uiState.collectAsState()
            // Same pattern as the phone screen: the object reads the live State whenever step
            // changes.
            val onLoggedIn = remember { LoggedInNavigation(navController, uiState) }
            LaunchedEffect(uiState.value.step) { onLoggedIn() }
            // One action serves both system back and the change-number link: the view model is
            // reset first, then this entry is popped. The trailing Unit makes the lambda () ->
            // Unit, since popBackStack returns a Boolean.
            val back = {
                viewModel.backToPhoneEntry()
                navController.popBackStack()
                Unit
            }
            // Takes over back handling on this screen, so a system back still runs the view model
            // reset.
            BackHandler(onBack = back)
            // onResend reads the phone number from the shared state at tap time, not when the
            // screen was composed.
            OtpVerifyScreen(
                uiState = uiState.value,
                onVerify = viewModel::verifyOtp,
                onChangeNumber = back,
                onResend = { viewModel.requestOtp(uiState.value.phoneNumber) },
            )
        }
        composable(Screen.ProfileSetup) {
            // Unlike the code screen, this route gets its own view model scoped to its own entry.
            val viewModel: ProfileSetupViewModel = viewModel()
            val uiState = viewModel.uiState.collectAsState()
            // Runs on first composition and whenever isFinished changes; the object reads the live
            // State.
            val finish = remember { ProfileSetupFinishNavigation(navController, uiState) }
            LaunchedEffect(uiState.value.isFinished) { finish() }
            // Keyed on the view model, so the twelve forwarding objects are built once per view
            // model and keep their identity across recompositions.
            val actions = remember(viewModel) {
                ProfileSetupActions(
                    onFirstNameChange = ProfileSetupFirstNameChange(viewModel),
                    onLastNameChange = ProfileSetupLastNameChange(viewModel),
                    onGenderChange = ProfileSetupGenderChange(viewModel),
                    onBirthDateChange = ProfileSetupBirthDateChange(viewModel),
                    onHeightChange = ProfileSetupHeightChange(viewModel),
                    onWeightChange = ProfileSetupWeightChange(viewModel),
                    onDoctorChange = ProfileSetupDoctorChange(viewModel),
                    onRetryDoctors = ProfileSetupLoadDoctors(viewModel),
                    onNext = ProfileSetupNext(viewModel),
                    onSkipDoctor = ProfileSetupSkipDoctor(viewModel),
                    onEdit = ProfileSetupEdit(viewModel),
                    onBack = ProfileSetupBack(viewModel),
                )
            }
            ProfileSetupScreen(uiState = uiState.value, actions = actions)
        }
        composable(Screen.Home) {
            val viewModel: HomeViewModel = viewModel()
            // A new HomeRefreshIfStale is built on every recomposition. OnScreenShown always calls
            // the newest one on each resume.
            OnScreenShown(HomeRefreshIfStale(viewModel))
            HomeScreen(
                uiState = viewModel.uiState.collectAsState().value,
                onTabSelected = HomeNavigateToTab(navController),
                onRetry = HomeRefresh(viewModel),
            )
        }
        composable(Screen.Reports) {
            val viewModel: ReportsViewModel = viewModel()
            // Same resume hook as Home, so the file list is re-checked each time this tab comes
            // back into view.
            OnScreenShown(ReportsRefreshIfStale(viewModel))
            ReportsScreen(
                state = viewModel.uiState.collectAsState().value,
                onNavigate = ReportsNavigateToTab(navController),
                onRetry = ReportsRefresh(viewModel),
                onUpload = ReportsStartUpload(viewModel),
                onDismissUpload = ReportsDismissUpload(viewModel),
                onAnalyze = viewModel::analyzeFile,
                onViewReport = {
                    navController.navigate("${Screen.ReportDetail}/${Screen.ReportSourceLatestSession}")
                },
            )
        }
        // The report source travels as a string path argument. The Reports screen's view-report
        // action fills it with Screen.ReportSourceLatestSession.
        composable(
            route = "${Screen.ReportDetail}/{${Screen.ReportSourceArg}}",
            arguments = listOf(navArgument(Screen.ReportSourceArg) { type = NavType.StringType }),
        ) {
            val viewModel: ReportDetailViewModel = viewModel()
            // Runs on each resume, like the tab screens above.
            OnScreenShown(ReportDetailLoadLatestSummaryIfNeeded(viewModel))
            ReportDetailScreen(
                state = viewModel.uiState.collectAsState().value,
                onBack = { navController.popBackStack() },
                onNavigate = ReportDetailNavigateToTab(navController),
                onRetry = ReportDetailLoadLatestSummary(viewModel),
                onTrendsShown = ReportDetailLoadRawSignalsIfNeeded(viewModel),
                onRetryRawSignals = ReportDetailLoadRawSignals(viewModel),
            )
        }
        composable(Screen.Profile) {
            val viewModel: ProfileViewModel = viewModel()
            // Runs on first showing and whenever the Profile tab is returned to.
            OnScreenShown(ProfileLoadIfNeeded(viewModel))
            // The logout callback emits into toPhoneEntry from scope, so logout and an expired
            // session end at the same collector.
            ProfileScreen(
                uiState = viewModel.uiState.collectAsState().value,
                onTabSelected = ProfileNavigateToTab(navController),
                onRetry = ProfileLoad(viewModel),
                onEdit = ProfileStartEditing(viewModel),
                onDismissEditor = ProfileStopEditing(viewModel),
                onSave = ProfileSave(viewModel),
                onRetryDoctors = ProfileLoadDoctors(viewModel),
                onSavedMessageShown = ProfileSavedMessageShown(viewModel),
                onLogout = { onLogout { scope.launch { toPhoneEntry.emit(Unit) } } },
            )
        }
    }
}

/** Switches to [tab]'s screen, keeping only Home beneath it, so tabs don't pile up on the back stack. */
fun NavController.navigateToTab(tab: HimeTab) {
    // A when expression over the enum must cover every tab, so a new HimeTab won't compile until
    // it gets a route here.
    val route = when (tab) {
        HimeTab.Home -> Screen.Home
        HimeTab.Reports -> Screen.Reports
        HimeTab.Profile -> Screen.Profile
    }
    // Back to Home by popping: re-navigating to it as single top leaves its entry short of resumed.
    if (tab == HimeTab.Home && popBackStack(Screen.Home, inclusive = false)) return
    // Reached for Reports and Profile, and for Home when it is not on the stack. Example: Home,
    // Reports, then Profile leaves Home, Profile; tapping Profile again adds nothing because of
    // single top.
    navigate(route) {
        popUpTo(Screen.Home)
        launchSingleTop = true
    }
}

/** Runs [action] each time the screen is resumed: when it is first shown and when it is returned to. */
@Composable
private fun OnScreenShown(action: () -> Unit) {
    // Inside NavHost this is the current back stack entry, so the lifecycle is the screen's own,
    // not the activity's.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is made once per owner. It reads the latest action through this State instead
    // of keeping the first one it saw.
    val currentAction = rememberUpdatedState(action)
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers the action; pause and stop events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) currentAction.value()
        }
        // An observer added to a lifecycle that is already resumed is brought up to date at once.
        // It receives ON_RESUME immediately, which covers the first showing.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's result; it runs when the screen leaves the composition or
        // lifecycleOwner changes.
        OnScreenShownDisposable(lifecycleOwner, observer)
    }
}
