/*
 * Reply with access and refresh strings; is_new_user is false when the field is missing.
 */
package care.hime.myhime.network

data class OtpVerifyResponse(
    val access: String,
    val refresh: String,
    val is_new_user: Boolean = false,
)
