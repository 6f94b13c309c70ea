/*
 * Reply with a detail message; expires_in is null when the field is absent.
 */
package care.hime.myhime.network

data class OtpRequestResponse(
    val detail: String,
    val expires_in: Int? = null,
)
