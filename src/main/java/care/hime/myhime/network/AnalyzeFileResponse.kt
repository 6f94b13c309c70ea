/*
 * Wraps a single status string returned in a response body.
 */
package care.hime.myhime.network

data class AnalyzeFileResponse(
    val status: String
)
