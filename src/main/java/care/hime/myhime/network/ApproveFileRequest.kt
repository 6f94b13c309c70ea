/*
 * A request body that pairs an integer file id with a sha256 string.
 */
package care.hime.myhime.network

data class ApproveFileRequest(
    val file_id: Int,
    val sha256: String
)
