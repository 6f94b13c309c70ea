/*
 * Exercises the Reports tab: the uploads list and its analysis, reloads after an error or when the
 * screen comes back, and uploads from a USB drive. Files are either seeded straight through
 * ReportsRepository or zipped by the app from the folder that the libaums.root property points at.
 * A shadow UsbManager supplies the device, and answerPermission plays the system's reply to the
 * app's permission request. Tests then read results through text counts on screen and the server's
 * stored upload bytes. The temp folder, backend and compose rules are chained in that order, and
 * the @After hook clears the drive property.
 */
package care.hime.myhime

import android.app.Application
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ReportsRepository
import care.hime.myhime.network.NetworkModule
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.concurrent.thread
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** Jobs 8 and 9: the Reports list with its analysis, and the upload from the BiPAP drive. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    /**
     * As the outermost rule it is created first and deleted last, so drive folders and zips
     * outlive the app.
     */
    private val tmp = TemporaryFolder()
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(tmp).around(backend).around(compose)

    @After
    fun forgetDrives() {
        // Two tests set this property; clearing it keeps one test's drive from reaching the next.
        System.clearProperty("libaums.root")
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads the shadow of the current application's UsbManager.
     */
    private val usb get() = shadowOf(app.getSystemService(UsbManager::class.java))
    private val uploadButton = "بارگذاری از حافظه USB"
    private val notAnalyzed = "جلسات این فایل هنوز تحلیل نشده است."
    private val noFiles = "هنوز فایلی بارگذاری نشده است."

    /**
     * has and count read the semantics tree as it stands, without waiting.
     */
    private fun has(text: String) = compose.nodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun count(text: String) = compose.nodesWithText(text).fetchSemanticsNodes().size
    /**
     * Scrolls first, so items outside the visible part of the list can still be tapped.
     */
    private fun click(text: String) = compose.nodesWithText(text)[0].performScrollTo().performClick()
    /**
     * Each upload's options button is labelled with its file id.
     */
    private fun openMenu(fileId: Int) =
        compose.onNodeWithContentDescription("گزینه\u200cهای فایل $fileId").performScrollTo().performClick()

    /**
     * Waits for the home greeting first, so the tab bar is in place to tap.
     */
    private fun openReports() {
        compose.waitForText("امروز روز خوبی برای تنفس بهتر است.")
        compose.nodesWithText("گزارش\u200cها")[0].performClick()
    }

    /** One minute of 4 s breaths at 20 Hz in the stand-in's CSV format, with one 10 s apnea. */
    private fun session(start: String) = buildString {
        append("timestamp,flow,pressure,leak,event\n")
        val t0 = LocalDateTime.parse(start)
        for (i in 0 until 1200) {
            val flow = sin(2 * PI * i / 80)
            // Locale.US keeps a dot as the decimal mark whatever the default locale is.
            append("${t0.plusNanos(i * 50_000_000L)},${"%.3f".format(Locale.US, flow)},")
            // Pressure follows the sign of flow: 12 while flow is positive, 6 otherwise. Leak
            // stays at 8, and rows 400 to 599 carry the event.
            append("${if (flow > 0) 12 else 6},8,${if (i in 400 until 600) "apnea" else ""}\n")
        }
    }

    /**
     * putNextEntry closes the previous entry, and use closes the stream, which finishes the
     * archive.
     */
    private fun zipOf(vararg entries: Pair<String, String>): File = tmp.newFile().apply {
        ZipOutputStream(outputStream()).use { zip ->
            entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
    }

    /**
     * Lowercase hex, two digits per byte, the form sent on approval.
     */
    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Uploads [zip] for the signed-in patient as the app would, approving it unless told not to. */
    private fun seed(zip: File, approve: Boolean = true) = runBlocking {
        val repo = ReportsRepository(NetworkModule.reportsApi, NetworkModule.uploadApi)
        val id = repo.upload(zip) {}
        // An unapproved upload stays processing. The list checks rely on seeded uploads getting
        // ids from 1 in seeding order.
        if (approve) repo.approve(id, sha256(zip.readBytes()))
    }

    /**
     * Shadow.newInstanceOf builds a UsbDevice without calling its constructor; the private mName
     * set by reflection is the name getDeviceName returns.
     */
    private fun usbDevice(): UsbDevice = Shadow.newInstanceOf(UsbDevice::class.java)
        .also { ReflectionHelpers.setField(it, "mName", "/dev/bus/usb/001/002") }

    /** Answers the app's USB permission request as the system would. */
    private fun answerPermission(granted: Boolean) {
        val action = "care.hime.myhime.USB_PERMISSION"
        // The app registers its receiver for this action when it asks for permission. A broadcast
        // sent earlier would reach no one, so the test waits up to 5 s for the receiver.
        compose.waitUntil(5_000) { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(action) } }
        // setPackage limits the broadcast to the app, and idling the main looper afterwards runs
        // the receiver before the test goes on.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listShowsUploadsAndAnalysisOpensTheReport() {
        backend.signIn()
        val good = zipOf("MBD_BIPAP/0110.csv" to session("2025-01-10T23:00:00"))
        val noSignals = zipOf("MBD_BIPAP/readme.txt" to "no signals")
        seed(good)
        seed(noSignals) // approved without readable signals: failed
        seed(good, approve = false) // still processing
        launchApp().use {
            openReports()
            // Each file but the failed one is checked and found not analysed.
            compose.waitUntil(10_000) { count(notAnalyzed) == 2 }
            // Every upload was made today, so today's Jalali date appears once per row, 3 times in
            // all.
            val today = LocalDate.now().let { Jalali.fromGregorian(CalendarDate(it.year, it.monthValue, it.dayOfMonth)) }
            assertEquals(3, count("%04d/%02d/%02d".format(today.year, today.month, today.day)))
            // The session zip, uploaded twice, shows in whole kilobytes by integer division by
            // 1024. The small text-only zip shows its exact byte count.
            assertEquals(2, count("${good.length() / 1024} کیلوبایت"))
            assertTrue(has("${noSignals.length()} بایت"))
            // Each status label appears exactly once; the label doubles as the failure message.
            listOf("آماده", "ناموفق", "در حال پردازش").forEach { assertEquals(it, 1, count(it)) }
            // File 2, the failed upload, has no options button.
            assertTrue(compose.onAllNodesWithContentDescription("گزینه\u200cهای فایل 2").fetchSemanticsNodes().isEmpty())

            openMenu(1)
            compose.nodesWithText("تحلیل جلسات")[0].performClick()
            compose.waitForText("در حال تحلیل جلسات…")
            // The view model polls every 3 s until the server has finished.
            compose.waitUntil(20_000) {
                // Advances the main looper's clock 3 s per check, so each polling delay passes
                // without a real wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                has("تحلیل انجام شد؛ گزارش آماده است.")
            }
            openMenu(1)
            compose.nodesWithText("مشاهده گزارش")[0].performClick()
            // The events-per-hour label shows that the report opened.
            compose.waitForText("رویداد در ساعت")
        }
    }

    @Test
    fun loadErrorOffersRetryAndStaleListRefreshesOnReturn() {
        backend.signIn()
        seed(zipOf("MBD_BIPAP/0110.csv" to session("2025-01-10T23:00:00")))
        // The server goes down before launch, so the very first list load fails and no status
        // label shows.
        backend.server.down = true
        launchApp().use { scenario ->
            openReports()
            compose.waitForText("اتصال به سرور برقرار نشد.")
            assertFalse(has("آماده"))
            backend.server.down = false
            click("تلاش دوباره")
            compose.waitForText(notAnalyzed)
            assertTrue(has("آماده"))
            assertFalse(has("اتصال به سرور برقرار نشد."))

            // A new upload shows only once the list is a minute old and the screen is shown again.
            seed(zipOf("MBD_BIPAP/0111.csv" to session("2025-01-11T23:00:00")), approve = false)
            // Pausing and resuming within the minute must not reload the list.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            Thread.sleep(300) // time for a wrongly started load to answer
            compose.waitForIdle()
            assertFalse(has("در حال پردازش"))
            // Moves the main looper's clock past the minute, so the next resume finds the list
            // stale and reloads it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("در حال پردازش")
            // Both uploads are now checked and found not analysed.
            compose.waitUntil(5_000) { count(notAnalyzed) == 2 }
        }
    }

    @Test
    fun uploadZipsTheBipapFolderSendsAndApprovesIt() {
        val drive = tmp.newFolder("drive")
        val files = mapOf(
            "MBD_BIPAP/0110.csv" to session("2025-01-10T23:00:00"),
            "MBD_BIPAP/2025/0111.csv" to session("2025-01-11T23:00:00"),
            "MBD_BIPAP/2025/01/0112.csv" to session("2025-01-12T23:00:00"),
            "MBD_BIPAP/LOG/device.txt" to "BiPAP log",
        )
        files.forEach { (path, text) -> File(drive, path).apply { parentFile!!.mkdirs() }.writeText(text) }
        // A file the drive delivers only when the test writes it: zipping (in name order) waits there
        // with the first file's share of the bytes done.
        val slow = File(drive, "MBD_BIPAP/2025/0000.log")
        // mkfifo makes a named pipe: opening it for reading blocks until a writer opens it, which
        // holds the zipping at that file. An exit code of 0 means the pipe was made.
        assertEquals(0, ProcessBuilder("mkfifo", slow.path).start().waitFor())
        // This is the share of the bytes written before the pipe. MBD_BIPAP/0110.csv sorts before
        // MBD_BIPAP/2025/…, and the pipe itself has length 0, so the total is the four files'
        // text. Lengths count characters, which equal bytes for this ASCII text. toInt truncates
        // to a whole percent.
        val firstShare = (File(drive, "MBD_BIPAP/0110.csv").length().toFloat() /
            files.values.sumOf { it.length.toLong() } * 100).toInt()
        // A folder beside MBD_BIPAP; the exact entry check below shows it stays out of the zip.
        File(drive, "OTHER").mkdir()
        // Points the drive at this folder; forgetDrives clears it after the test.
        System.setProperty("libaums.root", drive.path)
        // The device is added without permission, so the app has to ask and then wait.
        usb.addOrUpdateUsbDevice(usbDevice(), false)
        backend.signIn()
        launchApp().use {
            openReports()
            compose.waitForText(noFiles)
            click(uploadButton)
            // Finding the drive waits for the user's answer to the permission request.
            compose.waitForText("در حال جستجوی حافظه USB…")
            // The panel's uploading title is already showing while the drive search waits.
            assertTrue(has("در حال بارگذاری…"))
            answerPermission(true)
            compose.waitForText("در حال فشرده\u200cسازی پوشه MBD_BIPAP…")
            compose.waitForText("$firstShare%")
            // Writing to the pipe releases the blocked zipping. A daemon thread cannot keep the
            // JVM running if the write never finds a reader.
            thread(isDaemon = true) { slow.writeText("pump log") }

            val steps = listOf("در حال بارگذاری فایل…", "در حال تأیید فایل…")
            val seen = mutableListOf<Int>()
            compose.waitUntil(15_000) {
                // Records a step's index only when it differs from the last one recorded, so a
                // step seen across many checks counts once.
                steps.indexOfFirst(::has).takeIf { it >= 0 && it != seen.lastOrNull() }?.let(seen::add)
                has("فایل با موفقیت بارگذاری شد و در حال پردازش است.")
            }
            // Passes only if the steps never go backwards or repeat: [0, 1] and [1] pass, while
            // [1, 0] and [0, 1, 0] fail.
            assertEquals("steps seen out of order: $seen", seen.sorted().distinct(), seen)

            // The server holds the folder's files under MBD_BIPAP/, and took the app's hash on approval.
            val stored = backend.server.uploadBytes(1)!!
            // Reads every non-directory entry as a name-to-text pair. The map must equal the
            // folder's files plus the pipe's text, with OTHER absent and the MBD_BIPAP/ prefix
            // kept.
            val entries = ZipInputStream(stored.inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }.associate { it.name to zip.readBytes().decodeToString() }
            }
            assertEquals(files + ("MBD_BIPAP/2025/0000.log" to "pump log"), entries)
            compose.waitForText("آماده")
            compose.waitForText(notAnalyzed)
            // The app's cached MBD_BIPAP.zip no longer exists after the upload.
            assertFalse(File(app.cacheDir, "MBD_BIPAP.zip").exists())

            // Closing the panel removes the success message.
            click("بستن")
            compose.waitUntil(5_000) { !has("با موفقیت بارگذاری شد") }
        }
    }

    @Test
    fun noDriveRefusedPermissionUnreadableDriveAndMissingFolderEachExplain() {
        backend.signIn()
        launchApp().use {
            openReports()
            compose.waitForText(noFiles)
            // No USB device is attached yet.
            uploadFails("به گوشی وصل نیست")

            val device = usbDevice()
            usb.addOrUpdateUsbDevice(device, false)
            // The device is present without permission, and the refusal comes through
            // answerPermission.
            uploadFails("اجازه دسترسی به حافظه USB داده نشد.") { answerPermission(false) }

            // Permission is granted up front, so no answer is needed this time.
            usb.addOrUpdateUsbDevice(device, true)
            uploadFails("قابل خواندن نیست") // no folder stands for the drive

            // A drive folder that holds only DATA and no MBD_BIPAP.
            System.setProperty("libaums.root", tmp.newFolder("other").apply { File(this, "DATA").mkdir() }.path)
            uploadFails("پوشه MBD_BIPAP روی حافظه متصل پیدا نشد.")
            // None of the failed attempts added a file.
            assertTrue(has(noFiles))
        }
    }

    /** Starts an upload, waits for [message] and closes the panel with "بستن". */
    private fun uploadFails(message: String, answer: () -> Unit = {}) {
        click(uploadButton)
        answer()
        compose.waitForText(message)
        click("بستن")
        // Waits until both the message and the uploading title are gone, so the next attempt
        // starts with the panel closed.
        compose.waitUntil(5_000) { !has(message) && !has("در حال بارگذاری…") }
    }
}
