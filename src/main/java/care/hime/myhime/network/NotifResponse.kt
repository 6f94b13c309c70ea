/*
 * Holds a notification's text and numeric severity within a patient summary.
 */
package care.hime.myhime.network

data class NotifResponse(
    val text: String,
    val severity: Int,
)
