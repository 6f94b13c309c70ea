package care.hime.myhime.data

import care.hime.myhime.network.AuthApi
import care.hime.myhime.network.TokenRefreshBody
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/** Result of a session check. */
sealed interface SessionStatus {
    /** Access token is valid now, or was just refreshed. */
    data object Valid : SessionStatus

    /** There is a session but the token could not be refreshed because of a network failure. */
    data object Offline : SessionStatus

    /** No usable session (no token, or the refresh token is missing, expired or rejected). */
    data object LoggedOut : SessionStatus
}

/**
 * Owns on-device session continuity: detecting an expired access token, refreshing it
 * with the stored refresh token, clearing on logout, and serving concurrent 401s with a
 * single refresh call.
 *
 * [sessionExpired] is emitted when refresh fails definitively (tokens are already
 * cleared), so the app can route back to sign-in.
 */
class SessionManager(
    private val tokenStore: TokenStore,
    private val authApi: AuthApi,
) {
    // This lock means parallel callers share one backend refresh.
    private val mutex = Mutex()

    /**
     * One buffer slot lets the tryEmit in endSession succeed without suspending while a collector
     * is busy. With no collector the signal is dropped, since there is no replay.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    /** Decides whether the user stays logged in. */
    suspend fun checkSession(): SessionStatus = mutex.withLock {
        // A missing access token means logged out, even if a refresh token is still stored.
        val current = tokenStore.currentAccessToken() ?: return@withLock SessionStatus.LoggedOut
        if (!JwtUtils.isExpired(current)) {
            return@withLock SessionStatus.Valid
        }
        when (refreshLocked()) {
            is RefreshResult.Success -> SessionStatus.Valid
            RefreshResult.NetworkError -> SessionStatus.Offline
            RefreshResult.Rejected -> SessionStatus.LoggedOut
        }
    }

    /**
     * Returns a usable access token for an outgoing request, proactively refreshing when
     * the current one is expired. Null means no session. On a network failure the current
     * token is returned anyway.
     */
    suspend fun validAccessToken(): String? = mutex.withLock {
        val current = tokenStore.currentAccessToken() ?: return@withLock null
        if (!JwtUtils.isExpired(current)) return@withLock current
        when (val refreshed = refreshLocked()) {
            is RefreshResult.Success -> refreshed.access
            // Offline, the expired token is still returned rather than null, so callers do not
            // treat a network failure as a logout.
            RefreshResult.NetworkError -> current
            RefreshResult.Rejected -> null
        }
    }

    /**
     * Invoked after a 401. [failedToken] is the access token that was rejected. If another
     * request already refreshed past it, returns the new token; otherwise runs a single
     * backend refresh. Returns null when no usable token remains (or the network glitched);
     * on a hard rejection [sessionExpired] has already been emitted and tokens cleared.
     */
    suspend fun refreshAfterUnauthorized(failedToken: String?): String? = mutex.withLock {
        val current = tokenStore.currentAccessToken() ?: return@withLock null
        // With a null failedToken, a refresh happens only if the current token is expired.
        // Otherwise the current token is returned for a retry.
        if (current == failedToken || JwtUtils.isExpired(current)) {
            // The rejected token is still the current one, or the current token is itself
            // expired: either way, refresh now.
            when (val refreshed = refreshLocked()) {
                is RefreshResult.Success -> refreshed.access
                else -> null
            }
        } else {
            // Another request already refreshed; its token is fresh enough -> retry with it.
            current
        }
    }

    /** On-device logout: clears the stored tokens. */
    suspend fun logout() {
        // Clearing under the lock stops an in-flight refresh from saving new tokens after logout
        // has cleared them.
        mutex.withLock { tokenStore.clear() }
    }

    /**
     * Refreshes using the stored refresh token. The caller must hold [mutex]. A missing or
     * expired refresh token, or a 401/400 from the backend, clears all tokens and emits
     * [sessionExpired]. Any other HTTP error or an I/O failure is treated as the network
     * being unavailable and tokens are kept.
     */
    private suspend fun refreshLocked(): RefreshResult {
        val refresh = tokenStore.currentRefreshToken()
        if (refresh.isNullOrBlank() || JwtUtils.isExpired(refresh, 0L)) {
            return endSession()
        }
        return try {
            // Exceptions other than HttpException and IOException propagate to the caller.
            // withLock still releases the mutex.
            val newTokens = authApi.refreshToken(TokenRefreshBody(refresh))
            // The backend may omit a new refresh token; keep the current one then.
            tokenStore.saveTokens(newTokens.access, newTokens.refresh ?: refresh)
            RefreshResult.Success(newTokens.access)
        } catch (e: HttpException) {
            // Only 400 and 401 end the session. Other codes, such as 5xx, count as a network
            // failure, so a server outage keeps the user logged in.
            if (e.code() == 400 || e.code() == 401) {
                endSession()
            } else {
                RefreshResult.NetworkError
            }
        } catch (e: IOException) {
            RefreshResult.NetworkError
        }
    }

    /**
     * Runs with the mutex held, because it is only called from refreshLocked.
     */
    private suspend fun endSession(): RefreshResult {
        tokenStore.clear()
        _sessionExpired.tryEmit(Unit)
        return RefreshResult.Rejected
    }

    private sealed interface RefreshResult {
        data class Success(val access: String) : RefreshResult
        data object Rejected : RefreshResult
        data object NetworkError : RefreshResult
    }
}
