package care.hime.myhime.data

import care.hime.myhime.network.AuthApi
import care.hime.myhime.network.OtpRequestBody
import care.hime.myhime.network.OtpVerifyBody

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import retrofit2.HttpException

/**
 * OTP flow. Tokens are persisted in [TokenStore] on verify. Request failures
 * carry the backend's message so the screen shows *why* instead of a generic error.
 */
class AuthRepository(
    private val api: AuthApi,
    private val tokenStore: TokenStore,
    private val moshi: Moshi,
) {

    /** Requests an OTP. Throws with the backend's message on failure. */
    suspend fun requestOtp(phoneNumber: String) {
        runCatchingApiError {
            api.requestOtp(OtpRequestBody(phoneNumber))
        }
    }

    /** Verifies the OTP, saves tokens, and returns `is_new_user`. */
    suspend fun verifyOtp(phoneNumber: String, code: String): Boolean {
        val response = runCatchingApiError { api.verifyOtp(OtpVerifyBody(phoneNumber, code)) }
        // Reached only when verification succeeded, because runCatchingApiError throws before
        // this.
        tokenStore.saveTokens(response.access, response.refresh)
        tokenStore.setProfileSetupPending(response.is_new_user)
        return response.is_new_user
    }

    /**
     * Only HttpException is rewrapped; IOException and other failures reach the caller untouched.
     */
    private inline fun <T> runCatchingApiError(block: () -> T): T =
        try {
            block()
        } catch (e: HttpException) {
            throw Exception(extractErrorMessage(e))
        }

    /**
     * Reads the error message out of a backend error body: the `detail` string,
     * else the first item of the first value if that is a list, else the raw body.
     */
    private fun extractErrorMessage(e: HttpException): String {
        val body = e.response()?.errorBody()?.string()
        // A null or blank error body gets a generic message instead of an empty one.
        if (body.isNullOrBlank()) return "Something went wrong. Please try again."
        try {
            val type = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
            // A malformed or non-object body throws here; the catch below then falls back to the
            // raw body.
            val map = moshi.adapter<Map<String, Any?>>(type).fromJson(body)
            if (map != null) {
                val detail = map["detail"] as? String
                if (detail != null) return detail
                // For example, {"phone_number": ["Invalid number."]} yields "Invalid number.".
                val first = (map.values.firstOrNull() as? List<*>)?.firstOrNull()?.toString()
                if (first != null) return first
            }
        } catch (_: Exception) {
        }
        return body
    }
}
