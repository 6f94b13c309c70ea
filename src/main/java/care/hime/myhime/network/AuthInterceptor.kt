/*
 * An OkHttp interceptor that attaches a bearer token from SessionManager to every outgoing request
 * before passing it on.
 */
package care.hime.myhime.network

import care.hime.myhime.data.SessionManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val sessionManager: SessionManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // validAccessToken is a suspend call, so runBlocking holds the OkHttp thread until it
        // returns.
        val token = runBlocking { sessionManager.validAccessToken() }
        val request = chain.request().newBuilder()
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .build()
        return chain.proceed(request)
    }
}
