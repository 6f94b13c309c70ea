package care.hime.myhime.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The zip upload and its approval; built on the upload client with its long timeouts. */
interface UploadApi {

    @Multipart
    @POST("patient/upload_file/")
    suspend fun uploadFile(@Part file: MultipartBody.Part): UploadedFileResponse

    /** Approves the stored upload once the server's SHA-256 of it matches [ApproveFileRequest.sha256]. */
    @POST("patient/approve_file/")
    suspend fun approveFile(@Body body: ApproveFileRequest): UploadedFileResponse
}
