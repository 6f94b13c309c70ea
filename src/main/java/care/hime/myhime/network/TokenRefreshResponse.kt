package care.hime.myhime.network

/**
 * A new access token; the backend may also rotate the refresh token, else refresh is null.
 */
data class TokenRefreshResponse(
    val access: String,
    val refresh: String? = null,
)
