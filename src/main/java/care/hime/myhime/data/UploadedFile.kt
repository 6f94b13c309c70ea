/*
 * Data class holding one upload's id, upload time as text, size in bytes and status.
 */
package care.hime.myhime.data

data class UploadedFile(
    val id: Int,
    val uploadedOn: String,
    val sizeBytes: Long,
    val status: UploadStatus
)
