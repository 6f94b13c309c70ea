/*
 * Request body with a phone number; the snake_case property name becomes the JSON key.
 */
package care.hime.myhime.network

data class OtpRequestBody(val phone_number: String)
