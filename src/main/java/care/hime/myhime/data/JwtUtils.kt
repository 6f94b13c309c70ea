package care.hime.myhime.data

import java.util.Base64
import org.json.JSONObject

/** Reads the expiry of a JWT from its `exp` claim, without checking the signature. */
object JwtUtils {

    /**
     * True when the token expires within [leewaySeconds] from now, so a call is not sent with a
     * token that lapses on the way. A token that can't be read counts as expired; one without
     * `exp` never expires.
     */
    fun isExpired(token: String, leewaySeconds: Long = 30L): Boolean {
        val exp = try {
            val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1].trimEnd('=')), Charsets.UTF_8)
            val claims = JSONObject(payload)
            if (!claims.has("exp")) return false
            claims.getLong("exp")
        } catch (e: Exception) {
            return true
        }
        return exp <= System.currentTimeMillis() / 1000 + leewaySeconds
    }
}
