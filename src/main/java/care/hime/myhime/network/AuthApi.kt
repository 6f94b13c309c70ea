/*
 * Declares three Retrofit suspend POST calls for requesting and verifying a one-time password and
 * for refreshing a token, each sending a typed body.
 */
package care.hime.myhime.network

import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    @POST("auth/otp/request/")
    suspend fun requestOtp(@Body body: OtpRequestBody): OtpRequestResponse

    @POST("auth/otp/verify/")
    suspend fun verifyOtp(@Body body: OtpVerifyBody): OtpVerifyResponse

    /**
     * These paths have no leading slash, so Retrofit resolves them under the base URL's path.
     */
    @POST("auth/token/refresh/")
    suspend fun refreshToken(@Body body: TokenRefreshBody): TokenRefreshResponse
}
