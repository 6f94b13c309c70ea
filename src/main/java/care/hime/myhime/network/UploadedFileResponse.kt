/*
 * Holds one uploaded file's id, upload time, byte size and optional status.
 */
package care.hime.myhime.network

data class UploadedFileResponse(
    val id: Int,
    val uploaded_at: String,
    val size_bytes: Long,
    val status: String? = null,
)
