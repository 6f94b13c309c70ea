package care.hime.myhime.network

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

/** The patient's uploaded files, their analysis and the latest report; built on authedRetrofit. */
interface ReportsApi {

    @GET("patient/get_latest_report_summary/")
    suspend fun getLatestReportSummary(): LatestReportSummaryResponse

    /** The latest session's normalised signals as CSV, plain or gzip. */
    @Streaming
    @GET("patient/get_latest_raw_normalized/")
    suspend fun getLatestRawNormalized(): ResponseBody

    @GET("patient/get_uploaded_files/")
    suspend fun getUploadedFiles(): UploadedFilesResponse

    /** Whether the file is analysed: a boolean, a boolean string or an object holding one. */
    @GET("patient/get_file_analysis/{file_id}/")
    suspend fun getFileAnalysis(@Path("file_id") fileId: Int): Any

    @POST("patient/analyze_file/")
    suspend fun analyzeFile(@Body body: FileIdRequest): AnalyzeFileResponse
}
