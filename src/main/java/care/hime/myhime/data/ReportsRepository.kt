package care.hime.myhime.data

import care.hime.myhime.network.ApproveFileRequest
import care.hime.myhime.network.FileIdRequest
import care.hime.myhime.network.LatestReportSummaryResponse
import care.hime.myhime.network.ProgressRequestBody
import care.hime.myhime.network.ReportsApi
import care.hime.myhime.network.UploadApi
import care.hime.myhime.network.UploadedFileResponse

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody

import retrofit2.HttpException

import java.io.File
import java.io.IOException

class ReportsRepository(
    private val api: ReportsApi,
    private val uploadApi: UploadApi
) {
    suspend fun latestReportSummary(): ReportSummary {
        return try {
            api.getLatestReportSummary().toModel()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            // Only 404 gets its own exception type. Every other HTTP code becomes a generic
            // Exception that carries the code.
            if (e.code() == 404) {
                throw NotFoundException()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }

    suspend fun latestRawSignals(): RawSignals {
        val body = try {
            api.getLatestRawNormalized()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            if (e.code() == 404) {
                throw NotFoundException()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }

        // The whole body is read into memory, and use closes it even if reading throws.
        val bytes = body.use { it.bytes() }
        return try {
            parseRawSignalsCsv(bytes)
        } catch (e: Exception) {
            throw Exception("پردازش داده‌های نمودار با خطا مواجه شد.")
        }
    }

    suspend fun uploadedFiles(): List<UploadedFile> {
        return try {
            val response = api.getUploadedFiles()
            response.files.map { it.toModel() }
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            if (e.code() == 404) {
                // Here a 404 means no uploads yet, so an empty list is returned rather than an
                // error.
                return emptyList()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }

    suspend fun upload(zip: File, onProgress: (Float) -> Unit): Int {
        val body = ProgressRequestBody(
            file = zip,
            contentType = "application/zip".toMediaType()
        ) { bytesWritten, total ->
            if (total > 0) {
                onProgress(bytesWritten.toFloat() / total.toFloat())
            }
        }
        val part = MultipartBody.Part.createFormData("file", zip.name, body)

        return try {
            val response = uploadApi.uploadFile(part)
            response.id
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            if (e.code() == 404) {
                throw NotFoundException()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }

    suspend fun approve(fileId: Int, sha256: String): UploadedFile {
        return try {
            val response = uploadApi.approveFile(ApproveFileRequest(fileId = fileId, sha256 = sha256))
            response.toModel()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            if (e.code() == 404) {
                throw NotFoundException()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }

    suspend fun isFileAnalyzed(fileId: Int): Boolean {
        return try {
            val result = api.getFileAnalysis(fileId)
            // The answer may be a bare boolean, a boolean string, or an object holding a boolean value.
            when (result) {
                is Boolean -> result
                is String -> result.toBooleanStrictOrNull()
                is Map<*, *> -> result.values.firstOrNull { it is Boolean } as? Boolean
                else -> null
            } ?: throw Exception("پاسخ سرور برای وضعیت تحلیل نامعتبر است.")
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            if (e.code() == 404) {
                throw NotFoundException()
            }
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }

    suspend fun analyzeFile(fileId: Int): AnalyzeResult {
        return try {
            val response = api.analyzeFile(FileIdRequest(fileId))
            when (response.status) {
                "already_analyzed" -> AnalyzeResult.AlreadyAnalyzed
                "already_running" -> AnalyzeResult.AlreadyRunning
                else -> AnalyzeResult.Started
            }
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            // Unlike the other calls, a 404 here becomes a plain message, not NotFoundException.
            when (e.code()) {
                400 -> throw Exception("این فایل هنوز آماده تحلیل نیست یا جلسه‌ای در آن وجود ندارد.")
                404 -> throw Exception("این فایل روی سرور پیدا نشد.")
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        }
    }
}

private fun LatestReportSummaryResponse.toModel(): ReportSummary {
    return ReportSummary(
        firstSessionDate = first_session_date?.let { isoDateToJalali(it) ?: it },
        lastSessionDate = last_session_date?.let { isoDateToJalali(it) ?: it },
        ahi = ahi,
        apneaCount = apnea_count,
        hypopneaCount = hypopnea_count,
        totalEvents = total_events,
        validTimeHours = valid_time_hours,
        meanRr = mean_rr,
        meanVt = mean_vt,
        meanMv = mean_mv,
        medianIpap = median_ipap,
        medianEpap = median_epap,
        medianPressureSupport = median_pressure_support,
        medianRr = median_rr,
        p95Rr = p95_rr,
        medianVt = median_vt,
        p95Vt = p95_vt,
        medianMv = median_mv,
        p95Mv = p95_mv,
        p95Ipap = p95_ipap,
        p95Epap = p95_epap,
        meanIeRatio = mean_ie_ratio,
        medianIeRatio = median_ie_ratio,
        p95IeRatio = p95_ie_ratio,
        meanLeak = mean_leak,
        medianLeak = median_leak,
        p95Leak = p95_leak,
        pressureMean = pressure_mean,
        pressureMedian = pressure_median,
        pressureP95 = pressure_p95
    )
}

private fun UploadedFileResponse.toModel(): UploadedFile {
    // When the date cannot be converted, the raw server string is shown instead, so this field is
    // never null.
    val uploadedAtJalali = isoDateToJalali(uploaded_at) ?: uploaded_at
    // Matching is case-insensitive. A null or unrecognised status counts as Ready, not Failed.
    val uploadStatus = when (status?.lowercase()) {
        "failed" -> UploadStatus.Failed
        "processing", "pending" -> UploadStatus.Processing
        else -> UploadStatus.Ready
    }
    return UploadedFile(
        id = id,
        uploadedAt = uploadedAtJalali,
        sizeBytes = size_bytes,
        status = uploadStatus
    )
}
