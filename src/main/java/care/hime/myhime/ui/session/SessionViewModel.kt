/*
 * Decides the app's first screen at cold start and passes session expiry events to the UI. The
 * init coroutine runs one session check, bounded by a timeout, then publishes a route string.
 * Until that happens, startDestination stays null, and recheckSession ignores calls. Logout and
 * rechecks run in viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package care.hime.myhime.ui.session

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.SessionManager
import care.hime.myhime.data.SessionStatus
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** 启动校验兜底超时，超时按离线处理。 */
private const val STARTUP_CHECK_TIMEOUT_MS = 5_000L

/**
 * 会话状态机：记录冷启动时的登录态决策。
 *
 * 启动先静默 [SessionManager.checkSession]：有效会话、离线或超时均进 Home
 * （资料设置未完成时进资料设置页）；仅确信 [SessionStatus.LoggedOut] 才引导到
 * 手机号登录页。
 */
class SessionViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager: SessionManager = NetworkModule.sessionManager

    /** 启动校验完成前为 null；决议后为初始目的地。 */
    private val _startDestination = MutableStateFlow<String?>(null)
    val startDestination: StateFlow<String?> = _startDestination.asStateFlow()

    /** 会话失效事件，转发自 [SessionManager] 。 */
    val sessionExpired: Flow<Unit> = sessionManager.sessionExpired

    init {
        viewModelScope.launch {
            // 启动判定给短超时兜底，超时按 Offline 处理。
            val status = withTimeoutOrNull(STARTUP_CHECK_TIMEOUT_MS) { sessionManager.checkSession() }
                ?: SessionStatus.Offline
            // Only LoggedOut leads to phone_entry. Offline, a timeout or a valid session go to
            // profile_setup when setup is pending, and to home otherwise.
            _startDestination.value =
                if (status == SessionStatus.LoggedOut) "phone_entry"
                else if (NetworkModule.tokenStore.isProfileSetupPending()) "profile_setup" else "home"
        }
    }

    /** 复检会话。启动校验未决议前直接忽略。 */
    fun recheckSession() {
        // While the startup check is still running, this returns, so two checks never overlap at
        // launch.
        if (_startDestination.value == null) return
        // The status this returns is discarded here.
        viewModelScope.launch { sessionManager.checkSession() }
    }

    /** 退出登录：等会话作废完成后再回调 [onDone]。 */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            sessionManager.logout()
            onDone()
        }
    }
}
