/*
 * Wraps the list of uploaded files, one UploadedFileResponse per file.
 */
package care.hime.myhime.network

data class UploadedFilesResponse(
    val files: List<UploadedFileResponse>,
)
