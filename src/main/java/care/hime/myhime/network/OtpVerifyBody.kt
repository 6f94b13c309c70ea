/*
 * Request body that sends a phone number together with a code string.
 */
package care.hime.myhime.network

data class OtpVerifyBody(
    val phone_number: String,
    val code: String,
)
