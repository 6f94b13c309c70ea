package care.hime.myhime.network

/** Body of the token refresh call: the stored refresh token. */
data class TokenRefreshBody(val refresh: String)
