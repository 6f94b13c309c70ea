/*
 * Creates the app's JSON parser, HTTP clients and Retrofit API proxies, each on first access. The
 * clients form a chain: a plain base client, an authed copy with AuthInterceptor and
 * TokenAuthenticator backed by sessionManager, and an upload copy of the authed one. init must run
 * before anything reaches tokenStore, including through the authed APIs.
 */
package care.hime.myhime.network

import android.content.Context
import care.hime.myhime.data.SessionManager
import care.hime.myhime.data.TokenStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Service-locator. Call [init] before first use so that [tokenStore] can be created lazily.
 * All other properties are initialised on first access.
 */
object NetworkModule {

    /**
     * The backend's address, read when the first client is built; the system property points the app
     * at another server, e.g. a local one.
     */
    private val BASE_URL: String
        get() = System.getProperty("care.hime.myhime.baseUrl", "https://report.sleepclinic.example/api/")

    private lateinit var appContext: Context

    val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    private val okHttpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

        OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()
    }

    /**
     * newBuilder keeps the base client's settings and its logging interceptor, then appends the
     * auth pieces; building this client forces sessionManager and tokenStore into existence.
     */
    private val authedOkHttpClient: OkHttpClient by lazy {
        okHttpClient.newBuilder()
            .addInterceptor(AuthInterceptor(sessionManager))
            .authenticator(TokenAuthenticator(sessionManager))
            .build()
    }

    /**
     * The five-minute read and write timeouts apply only to uploads; the other clients keep
     * OkHttp's default timeouts.
     */
    private val uploadOkHttpClient: OkHttpClient by lazy {
        authedOkHttpClient.newBuilder()
            .apply {
                // Only this builder's copy of the interceptor list changes, so the authed client
                // keeps its own logger.
                interceptors().removeAll { it is HttpLoggingInterceptor }
                addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            }
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()
    }

    private val retrofit: Retrofit by lazy { buildRetrofit(okHttpClient) }
    val authedRetrofit: Retrofit by lazy { buildRetrofit(authedOkHttpClient) }

    private fun buildRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * authApi uses the plain client, so sessionManager's calls through it skip AuthInterceptor and
     * TokenAuthenticator.
     */
    val authApi: AuthApi by lazy { retrofit.create(AuthApi::class.java) }
    val patientApi: PatientApi by lazy { authedRetrofit.create(PatientApi::class.java) }
    val reportsApi: ReportsApi by lazy { authedRetrofit.create(ReportsApi::class.java) }
    /**
     * Gets its own Retrofit on the upload client instead of sharing authedRetrofit.
     */
    val uploadApi: UploadApi by lazy { buildRetrofit(uploadOkHttpClient).create(UploadApi::class.java) }

    val tokenStore: TokenStore by lazy { TokenStore(appContext) }
    val sessionManager: SessionManager by lazy { SessionManager(tokenStore, authApi) }

    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
