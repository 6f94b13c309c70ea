package care.hime.myhime.network

import care.hime.myhime.data.SessionManager
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401, asks the session for a token past the rejected one and retries once with it; gives up
 * when there is none or the retry was rejected too.
 */
class TokenAuthenticator(private val sessionManager: SessionManager) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null
        val failedToken = response.request.header("Authorization")?.removePrefix("Bearer ")
        val token = runBlocking { sessionManager.refreshAfterUnauthorized(failedToken) } ?: return null
        return response.request.newBuilder().header("Authorization", "Bearer $token").build()
    }
}
