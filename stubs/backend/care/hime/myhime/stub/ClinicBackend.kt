/*
 * Clinic backend stand-in: a small real HTTP server on 127.0.0.1 (okhttp MockWebServer with its own
 * Dispatcher) that stands in for the sleep clinic's backend, which can't be had here. It serves the
 * calls the app makes through AuthApi, PatientApi, ReportsApi and UploadApi under the base path
 * `/api/`, and answers each one from the requests it got and the state it keeps in memory:
 * - OTP sign-in (the SMS gateway is stood in for by printing the code to stdout, see [lastCode]),
 *   JWT-shaped HS256 tokens with a per-server random secret, refresh with rotation;
 * - the patient's profile and personal data, the clinic's doctors and registered devices (read from
 *   the clinic's records, [DEFAULT_DATA_FILE]);
 * - zip uploads, their SHA-256 approval and a background stand-in analysis of the zip's MBD_BIPAP
 *   signal files (format and computed figures: see SignalAnalysis.kt).
 * Used by the tests and by the start command; `main` runs it on a given port for manual tries.
 */
package care.hime.myhime.stub

import com.squareup.moshi.Moshi
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

/** The clinic backend stand-in; [start] it, point the app at [baseUrl], [close] it when done. */
class ClinicBackend(dataFile: File = defaultDataFile()) : Closeable {

    /** Lifetime of issued access tokens; the app treats one lapsing within 30 s as expired. */
    @Volatile var accessTokenLifetimeSeconds: Long = 900
    @Volatile var refreshTokenLifetimeSeconds: Long = 7 * 24 * 3600
    @Volatile var otpLifetimeSeconds: Int = 120

    /** While true every request is disconnected at its start, so the app sees an IOException. */
    @Volatile var down: Boolean = false

    /** Serves get_latest_raw_normalized/ as gzip bytes (no Content-Encoding header) when true. */
    @Volatile var gzipRawSignals: Boolean = false

    /** How long the background analysis of an upload takes. */
    @Volatile var analysisDelayMillis: Long = 1000

    private val server = MockWebServer()
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val random = SecureRandom()
    private val analysisRunner = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "clinic-backend-analysis").apply { isDaemon = true }
    }
    private val lock = Any()

    // The clinic's records (from the data file); kept across reset().
    private val doctors: Map<Int, Map<String, Any?>>
    private val devices: Map<String, Device>

    // In-memory state, forgotten by reset().
    private var secret = ByteArray(32).also(random::nextBytes)
    private val otps = HashMap<String, Otp>()
    private val lastCodes = HashMap<String, String>()
    private val liveRefreshIds = HashSet<String>()
    private val patients = HashMap<String, Patient>()
    private val uploads = LinkedHashMap<Int, Upload>()
    private var nextUploadId = 1

    init {
        val data = json.fromJson(dataFile.readText()) as Map<*, *>
        doctors = (data["doctors"] as List<*>).map { it as Map<*, *> }.associate { d ->
            val id = (d["id"] as Number).toInt()
            id to mapOf("id" to id, "name" to d["name"], "profession" to d["profession"])
        }
        devices = (data["devices"] as List<*>).map { it as Map<*, *> }.associate { d ->
            val phone = normalizePhone(d["phone_number"] as String) ?: error("bad phone_number in $dataFile")
            phone to Device(
                d["serial_number"] as String, (d["usage_hour"] as Number).toDouble(), d["mode"] as String,
                (d["pressures"] as Map<*, *>).entries.associate { (k, v) -> k as String to (v as Number).toDouble() },
            )
        }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = object : Dispatcher() {
            override fun peek(): MockResponse =
                if (down) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else super.peek()

            override fun dispatch(request: RecordedRequest): MockResponse {
                if (down) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                return try {
                    synchronized(lock) { route(request) }
                } catch (reply: Reply) {
                    answer(reply.code, reply.body)
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    answer(500, mapOf("detail" to "خطای داخلی سرور."))
                }
            }
        }
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. */
    fun start(port: Int = 0): ClinicBackend = apply { server.start(InetAddress.getByName("127.0.0.1"), port) }

    val port: Int get() = server.port

    /** "http://127.0.0.1:PORT/api/", the app's base URL for this server. */
    val baseUrl: String get() = "http://127.0.0.1:${server.port}/api/"

    /** Forgets all state (codes, tokens by a new signing secret, patients, uploads) and sets the switches back. */
    fun reset(): Unit = synchronized(lock) {
        accessTokenLifetimeSeconds = 900; refreshTokenLifetimeSeconds = 7 * 24 * 3600; otpLifetimeSeconds = 120
        down = false; gzipRawSignals = false; analysisDelayMillis = 1000
        secret = ByteArray(32).also(random::nextBytes)
        otps.clear(); lastCodes.clear(); liveRefreshIds.clear(); patients.clear(); uploads.clear()
        nextUploadId = 1
    }

    /** The last OTP code sent to [phone] (any accepted spelling), or null. */
    fun lastCode(phone: String): String? = synchronized(lock) { normalizePhone(phone)?.let(lastCodes::get) }

    /** The stored bytes of upload [id], or null. */
    fun uploadBytes(id: Int): ByteArray? = synchronized(lock) { uploads[id]?.bytes?.copyOf() }

    /** Signs [phone] in without the OTP step (creating its patient record); returns (access, refresh). */
    fun issueTokens(phone: String): Pair<String, String> = synchronized(lock) {
        val normal = requireNotNull(normalizePhone(phone)) { "not a mobile number: $phone" }
        patients.getOrPut(normal) { Patient() }
        tokenPair(normal).let { it["access"]!! to it["refresh"]!! }
    }

    override fun close() {
        analysisRunner.shutdownNow()
        server.shutdown()
    }

    // ---- routing ----

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath.orEmpty()
        if (!path.startsWith("/api/")) throw notFound()
        val call = "${request.method} ${path.removePrefix("/api/")}"
        when (call) {
            "POST auth/otp/request/" -> return requestOtp(request.jsonObject())
            "POST auth/otp/verify/" -> return verifyOtp(request.jsonObject())
            "POST auth/token/refresh/" -> return refreshTokens(request.jsonObject())
        }
        val analysisOf = Regex("GET patient/get_file_analysis/(\\d+)/").matchEntire(call)
        if (call !in AUTHED_CALLS && analysisOf == null) throw notFound()
        val (phone, patient) = authorize(request)
        if (analysisOf != null) {
            val upload = ownUpload(analysisOf.groupValues[1].toIntOrNull(), phone)
            return answer(200, mapOf("analyzed" to (upload.analysis != null)))
        }
        return when (call) {
            "GET patient/get_personal_info/" -> answer(200, patient.info())
            "PUT patient/get_personal_info/" -> answer(200, updateInfo(patient, request.jsonObject()).info())
            "GET patient/get_personal_data/" -> answer(200, mapOf(
                "name" to listOfNotNull(patient.firstName, patient.lastName).joinToString(" ").trim().ifEmpty { phone },
                "gender" to when (patient.gender) { "M" -> "male"; "F" -> "female"; else -> null },
            ))
            "GET patient/get_device_data/" -> devices[phone]
                ?.let { answer(200, mapOf("serial_number" to it.serialNumber, "usage_hour" to it.usageHour)) }
                ?: throw Reply(404, detail("دستگاهی برای این شماره ثبت نشده است."))
            "GET doctors/" -> answer(200, mapOf("doctors" to doctors.values.toList()))
            "POST patient/upload_file/" -> answer(200, storeUpload(request, phone).record())
            "POST patient/approve_file/" -> answer(200, approve(request.jsonObject(), phone).record())
            "GET patient/get_uploaded_files/" -> answer(200, mapOf("files" to
                uploads.values.filter { it.owner == phone }.sortedByDescending { it.id }.map { it.record() }))
            "POST patient/analyze_file/" -> answer(200, mapOf("status" to analyze(request.jsonObject(), phone)))
            "GET patient/get_latest_report_summary/" -> answer(200, latestAnalysis(phone).summary)
            "GET patient/get_latest_raw_normalized/" -> rawSignals(latestAnalysis(phone))
            "GET patient/get_patient_summary/" -> answer(200, patientSummary(latestAnalysis(phone), devices[phone]))
            else -> throw notFound()
        }
    }

    // ---- sign-in and tokens ----

    private fun requestOtp(body: Map<String, Any?>): MockResponse {
        val phone = normalizePhone(body["phone_number"] as? String)
            ?: throw Reply(400, mapOf("phone_number" to listOf("شماره موبایل معتبر نیست. آن را به شکل ۰۹۱۲۳۴۵۶۷۸۹ وارد کنید.")))
        val code = "%06d".format(random.nextInt(1_000_000))
        otps[phone] = Otp(code, System.currentTimeMillis() + otpLifetimeSeconds * 1000L)
        lastCodes[phone] = code
        println("[clinic-backend] OTP for $phone: $code")
        return answer(200, mapOf("detail" to "کد تأیید برای شما پیامک شد.", "expires_in" to otpLifetimeSeconds))
    }

    private fun verifyOtp(body: Map<String, Any?>): MockResponse {
        val phone = normalizePhone(body["phone_number"] as? String)
        val otp = phone?.let(otps::get) ?: throw Reply(400, detail("ابتدا کد تأیید را درخواست کنید."))
        if (System.currentTimeMillis() > otp.expiresAt) {
            otps.remove(phone)
            throw Reply(400, detail("کد تأیید منقضی شده است. دوباره درخواست کنید."))
        }
        if (body["code"]?.toString()?.trim() != otp.code) throw Reply(400, detail("کد تأیید نادرست است."))
        otps.remove(phone)
        val isNew = phone !in patients
        patients.getOrPut(phone) { Patient() }
        return answer(200, tokenPair(phone) + ("is_new_user" to isNew))
    }

    private fun refreshTokens(body: Map<String, Any?>): MockResponse {
        val claims = (body["refresh"] as? String)?.let { readToken(it, "refresh") }
        val id = claims?.get("jti") as? String
        val phone = claims?.get("sub") as? String
        if (id == null || phone == null || id !in liveRefreshIds || phone !in patients) {
            throw Reply(401, detail("نشست شما معتبر نیست یا به پایان رسیده است. دوباره وارد شوید."))
        }
        liveRefreshIds.remove(id) // rotated: each refresh token is good for one refresh
        return answer(200, tokenPair(phone))
    }

    private fun authorize(request: RecordedRequest): Pair<String, Patient> {
        val token = request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        val phone = token?.let { readToken(it, "access") }?.get("sub") as? String
        val patient = phone?.let(patients::get)
            ?: throw Reply(401, detail("برای این درخواست باید وارد شوید یا نشست شما منقضی شده است."))
        return phone to patient
    }

    private fun tokenPair(phone: String): Map<String, String> {
        val refreshId = UUID.randomUUID().toString()
        liveRefreshIds += refreshId
        return mapOf(
            "access" to sign(phone, "access", accessTokenLifetimeSeconds, UUID.randomUUID().toString()),
            "refresh" to sign(phone, "refresh", refreshTokenLifetimeSeconds, refreshId),
        )
    }

    private fun sign(phone: String, type: String, lifetime: Long, id: String): String {
        val now = System.currentTimeMillis() / 1000
        val claims = mapOf("sub" to phone, "type" to type, "iat" to now, "exp" to now + lifetime, "jti" to id)
        val unsigned = b64(json.toJson(mapOf("alg" to "HS256", "typ" to "JWT")).toByteArray()) + "." +
            b64(json.toJson(claims).toByteArray())
        return "$unsigned.${b64(hmac(unsigned))}"
    }

    /** The claims of a token this server signed, of [type] and not expired; else null. */
    private fun readToken(token: String, type: String): Map<*, *>? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = b64(hmac("${parts[0]}.${parts[1]}")).toByteArray()
        if (!MessageDigest.isEqual(expected, parts[2].toByteArray())) return null
        val claims = runCatching { json.fromJson(String(Base64.getUrlDecoder().decode(parts[1]))) as Map<*, *> }
            .getOrNull() ?: return null
        val exp = (claims["exp"] as? Number)?.toLong() ?: return null
        return claims.takeIf { it["type"] == type && exp > System.currentTimeMillis() / 1000 }
    }

    private fun hmac(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray())

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    // ---- profile ----

    /** Applies the keys sent, all or none; a bad value answers 400 keyed by field. */
    private fun updateInfo(patient: Patient, body: Map<String, Any?>): Patient {
        val errors = LinkedHashMap<String, List<String>>()
        val changes = ArrayList<Patient.() -> Unit>()
        for ((key, value) in body) {
            fun reject(message: String) { errors[key] = listOf(message) }
            when (key) {
                "fa_first_name", "fa_last_name" -> {
                    val name = (value as? String)?.trim()?.takeIf { it.length <= 100 }
                    when {
                        name == null -> reject("نام باید متنی تا ۱۰۰ نویسه باشد.")
                        key == "fa_first_name" -> changes += { firstName = name }
                        else -> changes += { lastName = name }
                    }
                }
                "gender" -> if (value == "M" || value == "F") changes += { gender = value as String }
                    else reject("جنسیت باید M یا F باشد.")
                "date_of_birth" -> {
                    val date = (value as? String)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                    when {
                        date == null -> reject("تاریخ تولد باید به شکل yyyy-MM-dd باشد.")
                        date.isAfter(LocalDate.now()) -> reject("تاریخ تولد نمی‌تواند در آینده باشد.")
                        else -> changes += { birthDate = date.toString() }
                    }
                }
                "height" -> {
                    val cm = (value as? Double)?.takeIf { it % 1.0 == 0.0 && it in 50.0..250.0 }
                    if (cm == null) reject("قد باید عددی صحیح بین ۵۰ تا ۲۵۰ سانتی‌متر باشد.") else changes += { height = cm.toInt() }
                }
                "weight" -> {
                    val kg = (value as? Double)?.takeIf { it in 20.0..300.0 }
                    if (kg == null) reject("وزن باید بین ۲۰ تا ۳۰۰ کیلوگرم باشد.") else changes += { weight = kg }
                }
                "doctor_id" -> {
                    val id = (value as? Double)?.takeIf { it % 1.0 == 0.0 }?.toInt()
                    when {
                        value == null -> changes += { doctorId = null }
                        id == null || id !in doctors -> reject("پزشکی با این شناسه پیدا نشد.")
                        else -> changes += { doctorId = id }
                    }
                }
            }
        }
        if (errors.isNotEmpty()) throw Reply(400, errors)
        changes.forEach { patient.it() }
        return patient
    }

    private fun Patient.info() = mapOf(
        "fa_first_name" to firstName, "fa_last_name" to lastName, "gender" to gender,
        "date_of_birth" to birthDate, "height" to height, "weight" to weight, "doctor" to doctorId?.let(doctors::get),
    )

    // ---- uploads and analysis ----

    private fun storeUpload(request: RecordedRequest, phone: String): Upload {
        val missing = Reply(400, mapOf("file" to listOf("فایل zip در بخش file فرستاده نشده است.")))
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: throw missing
        var bytes: ByteArray? = null
        try {
            MultipartReader(request.body, boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    if (Regex("""\bname="file"""").containsMatchIn(disposition)) bytes = part.body.readByteArray()
                }
            }
        } catch (e: java.io.IOException) {
            throw missing
        }
        val content = bytes?.takeIf { it.isNotEmpty() } ?: throw missing
        val at = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS))
        return Upload(nextUploadId++, phone, content, at).also { uploads[it.id] = it }
    }

    private fun approve(body: Map<String, Any?>, phone: String): Upload {
        val upload = ownUpload(body.fileId(), phone)
        val sha256 = MessageDigest.getInstance("SHA-256").digest(upload.bytes).joinToString("") { "%02x".format(it) }
        if (!sha256.equals((body["sha256"] as? String)?.trim(), ignoreCase = true)) {
            throw Reply(400, mapOf("sha256" to listOf("هش فرستاده‌شده با فایل دریافت‌شده یکسان نیست.")))
        }
        if (upload.status == "pending") {
            upload.sessions = readSignalFiles(upload.bytes)
            upload.status = if (upload.sessions.isEmpty()) "failed" else "ready"
        }
        return upload
    }

    private fun analyze(body: Map<String, Any?>, phone: String): String {
        val upload = ownUpload(body.fileId(), phone)
        return when {
            upload.analysis != null -> "already_analyzed"
            upload.running -> "already_running"
            upload.status != "ready" -> throw Reply(400, detail("این فایل هنوز تأیید نشده یا داده قابل‌خواندنی ندارد."))
            else -> {
                upload.running = true
                analysisRunner.schedule({
                    val analysis = runCatching { analyse(upload.sessions) }.getOrNull()
                    synchronized(lock) {
                        upload.analysis = analysis
                        upload.running = false
                        if (analysis == null) upload.status = "failed"
                    }
                }, analysisDelayMillis, TimeUnit.MILLISECONDS)
                "started"
            }
        }
    }

    private fun latestAnalysis(phone: String): Analysis =
        uploads.values.filter { it.owner == phone }.sortedByDescending { it.id }.firstNotNullOfOrNull { it.analysis }
            ?: throw Reply(404, detail("هنوز هیچ فایلی تحلیل نشده است."))

    private fun rawSignals(analysis: Analysis): MockResponse {
        val csv = rawSignalsCsv(analysis.sessions).toByteArray()
        val bytes = if (!gzipRawSignals) csv else
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(csv) } }.toByteArray()
        return MockResponse().setHeader("Content-Type", "text/csv; charset=utf-8").setBody(Buffer().write(bytes))
    }

    private fun Upload.record() = mapOf("id" to id, "uploaded_at" to uploadedAt, "size_bytes" to bytes.size.toLong(), "status" to status)

    private fun Map<String, Any?>.fileId(): Int =
        (this["file_id"] as? Double)?.takeIf { it % 1.0 == 0.0 }?.toInt()
            ?: throw Reply(400, mapOf("file_id" to listOf("شناسه فایل فرستاده نشده است.")))

    /** The upload [id] of this patient; another patient's upload counts as unknown. */
    private fun ownUpload(id: Int?, phone: String): Upload =
        uploads[id]?.takeIf { it.owner == phone } ?: throw Reply(404, detail("فایلی با این شناسه پیدا نشد."))

    // ---- plumbing ----

    private fun RecordedRequest.jsonObject(): Map<String, Any?> {
        val parsed = runCatching { json.fromJson(body.readUtf8()) }.getOrNull()
        @Suppress("UNCHECKED_CAST")
        return parsed as? Map<String, Any?> ?: throw Reply(400, detail("بدنه درخواست باید یک شیء JSON باشد."))
    }

    private fun answer(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun detail(message: String) = mapOf("detail" to message)

    private fun notFound() = Reply(404, detail("یافت نشد."))

    /** Ends a call early with this answer. */
    private class Reply(val code: Int, val body: Any?) : RuntimeException(null, null, false, false)

    private class Otp(val code: String, val expiresAt: Long)

    private class Patient {
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var birthDate: String? = null
        var height: Int? = null
        var weight: Double? = null
        var doctorId: Int? = null
    }

    private class Upload(val id: Int, val owner: String, val bytes: ByteArray, val uploadedAt: String) {
        var status = "pending"
        var sessions: List<Session> = emptyList()
        var running = false
        var analysis: Analysis? = null
    }

    companion object {
        /** The clinic's records (doctors, registered devices), relative to the project directory. */
        const val DEFAULT_DATA_FILE = "stubs/backend/clinic.json"

        /** System property naming another data file. */
        const val DATA_FILE_PROPERTY = "care.hime.myhime.stub.clinicData"

        private val AUTHED_CALLS = setOf(
            "GET patient/get_personal_info/", "PUT patient/get_personal_info/", "GET patient/get_personal_data/",
            "GET patient/get_device_data/", "GET doctors/", "POST patient/upload_file/", "POST patient/approve_file/",
            "GET patient/get_uploaded_files/", "POST patient/analyze_file/", "GET patient/get_latest_report_summary/",
            "GET patient/get_latest_raw_normalized/", "GET patient/get_patient_summary/",
        )

        fun defaultDataFile(): File = File(System.getProperty(DATA_FILE_PROPERTY) ?: DEFAULT_DATA_FILE)

        /**
         * 09XXXXXXXXX for a mobile number written as 9XXXXXXXXX, 09XXXXXXXXX, 989XXXXXXXXX or
         * +989XXXXXXXXX (spaces and Persian digits allowed); null for anything else.
         */
        fun normalizePhone(raw: String?): String? {
            val digits = raw?.filterNot(Char::isWhitespace)?.map { c ->
                when (c) { in '۰'..'۹' -> '0' + (c - '۰'); in '٠'..'٩' -> '0' + (c - '٠'); else -> c }
            }?.joinToString("") ?: return null
            return Regex("""(?:\+98|98|0)?(9\d{9})""").matchEntire(digits)?.let { "0" + it.groupValues[1] }
        }

        /** Runs the stand-in for manual tries: `[port (default 8000)] [data file]`; blocks until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = ClinicBackend(args.getOrNull(1)?.let(::File) ?: defaultDataFile())
                .start(args.getOrNull(0)?.toInt() ?: 8000)
            Runtime.getRuntime().addShutdownHook(Thread { backend.close() })
            println("[clinic-backend] serving ${backend.baseUrl}")
            CountDownLatch(1).await()
        }
    }
}

/** A registered device: its serial, hours of use, therapy mode and the prescribed pressures for it. */
private class Device(val serialNumber: String, val usageHour: Double, val mode: String, val pressures: Map<String, Double>)

/** get_patient_summary/: the analysis with the device's mode and pressures and a notice graded by AHI. */
private fun patientSummary(analysis: Analysis, device: Device?): Map<String, Any?> {
    val severity = when {
        analysis.ahi < 5 -> 0
        analysis.ahi < 15 -> 1
        analysis.ahi < 30 -> 2
        else -> 3
    }
    val text = when (severity) {
        0 -> "شاخص AHI شما (%.1f) در محدوده طبیعی است. درمان را به همین شکل ادامه دهید."
        1 -> "شاخص AHI شما (%.1f) کمی بالاست. استفاده منظم از دستگاه را ادامه دهید."
        2 -> "شاخص AHI شما (%.1f) بالاست. درباره تنظیمات دستگاه با پزشک خود مشورت کنید."
        else -> "شاخص AHI شما (%.1f) بسیار بالاست. هرچه زودتر با پزشک خود تماس بگیرید."
    }.format(java.util.Locale.ROOT, analysis.ahi)
    return mapOf(
        "ahi" to mapOf("min" to analysis.sessionAhis.min(), "max" to analysis.sessionAhis.max(), "value" to analysis.ahi),
        "rr" to analysis.meanRr,
        "apnea_count" to analysis.apneaCount,
        "mode" to device?.mode,
        "pressures" to device?.pressures,
        "notif" to mapOf("text" to text, "severity" to severity),
    )
}
