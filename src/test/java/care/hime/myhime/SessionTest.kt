/*
 * Checks the session rules through NetworkModule's token store and session manager. They cover JWT
 * expiry with leeway, and a single refresh shared by concurrent calls after a 401. They also cover
 * clearing tokens and signalling expiry when a refresh is refused, telling offline from logged
 * out, and reading messages from error bodies. jwt builds tokens with readable claims and a fixed
 * signature, and each test saves tokens straight into the store before calling a repository. Only
 * the backend rule runs and no screen is launched, apart from ProfileRepository and AuthRepository
 * calls.
 */
package care.hime.myhime

import care.hime.myhime.data.AuthRepository
import care.hime.myhime.data.JwtUtils
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.data.SessionStatus
import care.hime.myhime.network.AuthApi
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.network.OtpRequestBody
import care.hime.myhime.network.OtpRequestResponse
import care.hime.myhime.network.OtpVerifyBody
import care.hime.myhime.network.OtpVerifyResponse
import care.hime.myhime.network.TokenRefreshBody
import care.hime.myhime.network.TokenRefreshResponse
import java.util.Base64
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** Job 4's rules: token expiry, refresh after a 401 (once for concurrent callers), a refused refresh. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val backend = CleanBackend()

    /**
     * Getters, so each use reads whatever NetworkModule holds at that moment.
     */
    private val tokens get() = NetworkModule.tokenStore
    private val sessions get() = NetworkModule.sessionManager

    /**
     * Encodes the header and claims as Base64url without padding and adds a constant signature.
     * The app reads the claims, but the server never issued such a token.
     */
    private fun jwt(claims: String) = listOf("""{"alg":"HS256"}""", claims)
        .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"

    /**
     * Seconds since the epoch, the unit that exp uses.
     */
    private fun now() = System.currentTimeMillis() / 1000

    @Test
    fun expiryIsReadFromTheExpClaimWithLeeway() {
        assertFalse(JwtUtils.isExpired(jwt("""{"exp":${now() + 120}}""")))
        // Inside the 30 s leeway the token already counts as expired, so calls don't carry a lapsing token.
        assertTrue(JwtUtils.isExpired(jwt("""{"exp":${now() + 10}}""")))
        // With a leeway of 0 only exp itself counts, so the same token is still valid.
        assertFalse(JwtUtils.isExpired(jwt("""{"exp":${now() + 10}}"""), 0L))
        // A string that cannot be parsed counts as expired, while a token with no exp claim never
        // does.
        assertTrue(JwtUtils.isExpired("not-a-jwt"))
        assertFalse(JwtUtils.isExpired(jwt("""{"sub":"x"}""")))
    }

    @Test
    fun rejectedAccessIsRefreshedOnceForConcurrentCallers() = runBlocking {
        backend.signIn()
        // An unexpired token the server never issued: each call gets a 401 and asks for a refresh.
        val forged = jwt("""{"exp":${now() + 3600}}""")
        // Keeps the real refresh token so the refresh itself can succeed.
        tokens.saveTokens(forged, tokens.currentRefreshToken()!!)
        val repository = ProfileRepository(NetworkModule.patientApi)
        // The server rotates refresh tokens, so a second refresh with the old one would end the session.
        val profiles = (1..3).map { async(Dispatchers.IO) { repository.profile() } }.awaitAll()
        // awaitAll rethrows the first failure, so reaching this line means all three calls
        // succeeded.
        assertEquals(3, profiles.size)
        val access = tokens.currentAccessToken()
        assertNotNull(access)
        // The forged token was replaced by one from the refresh.
        assertTrue(access != forged)
    }

    @Test
    fun refusedRefreshClearsTokensAndSignalsExpiry() = runBlocking {
        backend.signIn()
        // An access token that looks valid sits beside a refresh token the server does not know.
        // The call goes out, and its 401 leads to a refused refresh.
        tokens.saveTokens(jwt("""{"exp":${now() + 3600}}"""), "revoked-refresh")
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is already
        // waiting on sessionExpired before the call. The timeout fails the test if no signal comes
        // within 10 s.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { sessions.sessionExpired.first() } }
        val failure = runCatching { ProfileRepository(NetworkModule.patientApi).profile() }.exceptionOrNull()
        assertNotNull(failure)
        expired.await()
        // Both tokens are gone after the refusal.
        assertNull(tokens.currentAccessToken())
        assertNull(tokens.currentRefreshToken())
    }

    @Test
    fun sessionCheckTellsOfflineFromLoggedOut() = runBlocking {
        backend.signIn()
        // The access token expired 10 s ago, but the refresh token is still good.
        tokens.saveTokens(jwt("""{"exp":${now() - 10}}"""), tokens.currentRefreshToken()!!)
        backend.server.down = true
        // A network failure keeps the session (offline) and hands back the expired token.
        assertEquals(SessionStatus.Offline, sessions.checkSession())
        assertNotNull(sessions.validAccessToken())
        backend.server.down = false
        // Back online, the same tokens give Valid.
        assertEquals(SessionStatus.Valid, sessions.checkSession())
        tokens.clear()
        // With no tokens stored, the check gives LoggedOut rather than Offline.
        assertEquals(SessionStatus.LoggedOut, sessions.checkSession())
    }

    @Test
    fun errorBodiesGiveTheServersMessage() = runBlocking {
        // requestOtp always fails with a 400 carrying the given body; this test never calls the
        // other methods.
        fun api(errorBody: String) = object : AuthApi {
            override suspend fun requestOtp(body: OtpRequestBody): OtpRequestResponse =
                throw HttpException(Response.error<Any>(400, errorBody.toResponseBody()))
            override suspend fun verifyOtp(body: OtpVerifyBody): OtpVerifyResponse = throw UnsupportedOperationException()
            override suspend fun refreshToken(body: TokenRefreshBody): TokenRefreshResponse = throw UnsupportedOperationException()
        }
        // Runs requestOtp through AuthRepository and returns the thrown exception's message, or
        // null if nothing was thrown.
        fun message(body: String) =
            runCatching { runBlocking { AuthRepository(api(body), tokens, NetworkModule.moshi).requestOtp("0912") } }
                .exceptionOrNull()?.message
        // In order, the cases are a detail field, the first message of a field's list, a non-JSON
        // body returned as it is, and a blank body falling back to a generic message.
        assertEquals("کد نادرست است.", message("""{"detail":"کد نادرست است."}"""))
        assertEquals("شماره معتبر نیست.", message("""{"phone_number":["شماره معتبر نیست."]}"""))
        assertEquals("Bad Gateway", message("Bad Gateway"))
        assertEquals("Something went wrong. Please try again.", message(" "))
    }
}
