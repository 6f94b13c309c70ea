/*
 * Fetches report summaries, raw signal recordings and uploaded-file lists from the server, uploads
 * and approves zip files, and starts or checks analysis. Each repository method calls one endpoint
 * of ReportsApi or UploadApi, maps IOException to a connectivity message and maps HttpException to
 * a message carrying the status code, with 404 handled per method. Private toModel extensions turn
 * responses into app models and rewrite ISO dates as Jalali dates. Raw signal bytes, plain or
 * gzip-compressed, are parsed as CSV into flow, pressure and leak series, each with summary
 * statistics and a min/max downsampled chart line.
 */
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

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

class ReportsRepository(
    private val api: ReportsApi,
    private val uploadApi: UploadApi
) {
    /**
     * A 404 becomes NotFoundException so callers can tell "no report yet" apart from other
     * failures, which become plain Exceptions with user-facing text.
     */
    suspend fun latestReportSummary(): ReportSummary {
        return try {
            api.getLatestReportSummary().toModel()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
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

        // use closes the response body once its bytes are read into memory; parsing then works on
        // the whole byte array.
        val bytes = body.use { it.bytes() }
        // Any parse failure, such as malformed gzip data, is replaced by one generic
        // chart-processing message, so the original cause is not passed on.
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
            // Unlike the other methods, a 404 here means an empty list rather than an error.
            if (e.code() == 404) {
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
        // The multipart field is named "file" and carries the zip's own file name.
        val part = MultipartBody.Part.createFormData("file", zip.name, body)

        return try {
            val response = uploadApi.uploadFile(part)
            // The id from the upload response is returned; the other file methods take an Int file
            // id.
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

    /**
     * Sends the file id together with its SHA-256 string and returns the server's updated record
     * for that file.
     */
    suspend fun approve(fileId: Int, sha256: String): UploadedFile {
        return try {
            val response = uploadApi.approveFile(ApproveFileRequest(file_id = fileId, sha256 = sha256))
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
            // Only the exact strings "true" and "false" are accepted, since toBooleanStrictOrNull
            // is case-sensitive; for a map, the first Boolean value in iteration order is used.
            // The invalid-response exception is neither IOException nor HttpException, so it
            // leaves the try unchanged.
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
            // Any other status, including null or an unknown value, counts as Started.
            when (response.status) {
                "already_analyzed" -> AnalyzeResult.AlreadyAnalyzed
                "already_running" -> AnalyzeResult.AlreadyRunning
                else -> AnalyzeResult.Started
            }
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            // This method has its own messages for 400 and 404 instead of NotFoundException.
            when (e.code()) {
                400 -> throw Exception("این فایل هنوز آماده تحلیل نیست یا جلسه‌ای در آن وجود ندارد.")
                404 -> throw Exception("این فایل روی سرور پیدا نشد.")
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        }
    }
}

/**
 * Both dates fall back to the original string when it cannot be converted and stay null when
 * absent; every other field is copied unchanged.
 */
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
    val uploadedAtJalali = isoDateToJalali(uploaded_at) ?: uploaded_at
    // Status matching ignores case; null or any unrecognised status is shown as Ready.
    val uploadStatus = when (status?.lowercase()) {
        "failed" -> UploadStatus.Failed
        "processing", "pending" -> UploadStatus.Processing
        else -> UploadStatus.Ready
    }
    return UploadedFile(
        id = id,
        uploadedOn = uploadedAtJalali,
        sizeBytes = size_bytes,
        status = uploadStatus
    )
}

/**
 * With 150 buckets, a downsampled chart has at most 300 points, a minimum and a maximum per
 * bucket.
 */
private const val CHART_BUCKET_COUNT = 150
private const val SAMPLE_RATE_HZ = 20.0

/**
 * Checks for the two-byte gzip signature, so compressed and plain CSV bodies go through the same
 * parser.
 */
private fun isGzip(bytes: ByteArray): Boolean =
    bytes.size >= 2 && bytes[0] == 0x1F.toByte() && bytes[1] == 0x8B.toByte()

fun parseRawSignalsCsv(rawBytes: ByteArray): RawSignals {
    val lines = if (isGzip(rawBytes)) {
        BufferedReader(InputStreamReader(GZIPInputStream(ByteArrayInputStream(rawBytes)), Charsets.UTF_8)).use { it.readLines() }
    } else {
        BufferedReader(InputStreamReader(ByteArrayInputStream(rawBytes), Charsets.UTF_8)).use { it.readLines() }
    }
    // A header alone or empty input gives no series at all.
    if (lines.size < 2) return RawSignals(null, null, null)

    val header = lines.first().split(',').map { it.trim().lowercase() }
    // Each signal's column is the first header whose trimmed, lower-cased name contains the
    // keyword, for example "Flow_Rate"; when none matches, the index is -1 and that series ends up
    // null.
    val flowIdx = header.indexOfFirst { it.contains("flow") }
    val pressureIdx = header.indexOfFirst { it.contains("pressure") }
    val leakIdx = header.indexOfFirst { it.contains("leak") }

    val timestamps = mutableListOf<Double>()
    val flow = mutableListOf<Double>()
    val pressure = mutableListOf<Double>()
    val leak = mutableListOf<Double>()

    for (line in lines.drop(1)) {
        // Fields are split on bare commas with no quote handling. Rows shorter than the header are
        // skipped, and a value that is not a number drops only that signal's sample, so the three
        // lists can differ in length.
        val fields = line.split(',')
        if (fields.size < header.size) continue
        if (flowIdx >= 0) fields[flowIdx].toDoubleOrNull()?.let { flow.add(it) }
        if (pressureIdx >= 0) fields[pressureIdx].toDoubleOrNull()?.let { pressure.add(it) }
        if (leakIdx >= 0) fields[leakIdx].toDoubleOrNull()?.let { leak.add(it) }
    }

    // When no timestamp is collected, duration comes from the data row count at 20 Hz: 1201 lines
    // give 1200 rows, that is 60 s or 1.0 minute.
    val durationSec = timestamps.maxOrNull() ?: ((lines.size - 1) / SAMPLE_RATE_HZ)
    val durationMinutes = durationSec / 60.0
    return RawSignals(
        flow = toSeries(flow, durationMinutes),
        pressure = toSeries(pressure, durationMinutes),
        leak = toSeries(leak, durationMinutes),
    )
}

private fun toSeries(values: List<Double>, durationMinutes: Double): SignalSeries? {
    if (values.isEmpty()) return null
    // The mean uses the values as given, while the median, p95, min and max are read from the
    // sorted copy.
    val sorted = values.sorted()
    val stats = SignalStats(
        mean = values.average(),
        median = percentile(sorted, 0.50),
        p95 = percentile(sorted, 0.95),
        min = sorted.first(),
        max = sorted.last(),
    )
    val points = downsample(values, CHART_BUCKET_COUNT).map { it.toFloat() }
    return SignalSeries(points, stats, durationMinutes)
}

private fun percentile(sorted: List<Double>, p: Double): Double {
    // Truncating nearest-rank index: for 10 values, p95 gives 0.95 × 9 = 8.55, so sorted[8], and
    // the median gives sorted[4].
    val idx = (p * (sorted.size - 1)).toInt().coerceIn(0, sorted.size - 1)
    return sorted[idx]
}

private fun downsample(values: List<Double>, targetBuckets: Int): List<Double> {
    // Up to 300 values are returned as they are. Above that, each bucket adds exactly two values,
    // so the output is always 2 × targetBuckets long.
    if (values.size <= targetBuckets * 2) return values
    val bucketSize = values.size.toDouble() / targetBuckets
    val result = ArrayList<Double>(targetBuckets * 2)
    for (b in 0 until targetBuckets) {
        // Bucket edges are fractional. For 1000 values the size is 6.67, so bucket 0 covers 0
        // until 6 and bucket 1 covers 6 until 13, and the last end is capped at the list size.
        val start = (b * bucketSize).toInt()
        val end = (((b + 1) * bucketSize).toInt()).coerceAtLeast(start + 1).coerceAtMost(values.size)
        val slice = values.subList(start, end)
        // minBy and maxBy take the first index on ties, so a flat bucket gives the same value
        // twice.
        val minIdx = slice.indices.minBy { slice[it] }
        val maxIdx = slice.indices.maxBy { slice[it] }
        // Emit min and max in the order they appear in the bucket
        if (minIdx <= maxIdx) {
            result.add(slice[minIdx])
            result.add(slice[maxIdx])
        } else {
            result.add(slice[maxIdx])
            result.add(slice[minIdx])
        }
    }
    return result
}

fun isoDateToJalali(iso: String): String? {
    // Only the "yyyy-MM-dd" prefix is read; any non-numeric part or a month outside 1..12 gives null.
    val parts = iso.take(10).split('-').mapNotNull { it.toIntOrNull() }
    if (parts.size != 3 || parts[1] !in 1..12) return null
    val (jy, jm, jd) = gregorianToJalali(parts[0], parts[1], parts[2])
    // Zero-padded year/month/day: "2024-03-20T10:00:00Z" becomes "1403/01/01".
    return "%04d/%02d/%02d".format(jy, jm, jd)
}

/**
 * Counts days from a fixed epoch and then removes whole cycles, four-year groups and single years
 * to find the Jalali year. The first six months have 31 days (6 × 31 = 186) and the rest have 30.
 * For 2024-03-20, the remaining day count is 0, which gives 1403, month 1, day 1.
 */
internal fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
    val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
    val gy2 = if (gm > 2) gy + 1 else gy
    var days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
    // gm must be 1..12 or the table lookup throws; isoDateToJalali checks this before calling.
    days += gd + gdm[gm - 1]
    var jy = -1595 + (33 * (days / 12053))
    days %= 12053
    jy += 4 * (days / 1461)
    days %= 1461
    if (days > 365) {
        jy += ((days - 1) / 365)
        days = (days - 1) % 365
    }
    val jm: Int
    val jd: Int
    // Day offset 0 gives month 1, day 1; offset 186 gives month 7, day 1.
    if (days < 186) {
        jm = 1 + (days / 31)
        jd = 1 + (days % 31)
    } else {
        jm = 7 + ((days - 186) / 30)
        jd = 1 + ((days - 186) % 30)
    }
    return Triple(jy, jm, jd)
}
