/*
 * Drives the launched app under Robolectric against the test backend to check the Home dashboard
 * and bottom-tab navigation. It then checks PatientRepository's summary and device rules against
 * an in-memory PatientApi. UI tests seed the server first, through sign-in, profile edits or an
 * analysed upload, and then wait for visible Persian texts. The repository tests call the
 * repository directly with canned responses or thrown HTTP errors.
 */
package care.hime.myhime

import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.Espresso.pressBackUnconditionally
import care.hime.myhime.data.NoticeSeverity.High
import care.hime.myhime.data.NoticeSeverity.Low
import care.hime.myhime.data.NoticeSeverity.Moderate
import care.hime.myhime.data.NotFoundException
import care.hime.myhime.data.PatientRepository
import care.hime.myhime.data.Pressures
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.data.ReportsRepository
import care.hime.myhime.data.Therapy
import care.hime.myhime.data.TherapyMode
import care.hime.myhime.network.DeviceDataResponse
import care.hime.myhime.network.DoctorsResponse
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.network.NotifResponse
import care.hime.myhime.network.PatientApi
import care.hime.myhime.network.PatientSummaryResponse
import care.hime.myhime.network.PersonalDataResponse
import care.hime.myhime.network.PersonalInfoResponse
import care.hime.myhime.network.PressuresResponse
import care.hime.myhime.ui.components.HimeTab
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.RequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.File
import java.security.DigestOutputStream
import java.security.MessageDigest
import java.time.Duration
import java.time.LocalDateTime
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Jobs 6 and 7: the Home dashboard and the bottom tabs; PatientRepository's summary rules. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    /**
     * The backend rule is outer, so its reset and session clear run before the Compose rule is
     * applied in each test.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Texts found only on each tab's screen tell which tab is showing; the last two are the retry
     * button and the offline error.
     */
    private val home = "امروز روز خوبی برای تنفس بهتر است."
    private val reports = "بارگذاری داده\u200cهای دستگاه"
    private val profile = "خروج از حساب"
    private val retry = "تلاش مجدد"
    private val offline = "اتصال به سرور برقرار نشد"

    /**
     * Uploads one 6-minute session zipped as BipapUsbSource does (breaths of 4 s: RR 15; two apneas:
     * AHI 20), approves it with its SHA-256 and waits until the stand-in has analysed it.
     */
    private fun analysedUpload() = runBlocking {
        backend.server.analysisDelayMillis = 0
        val start = LocalDateTime.of(2025, 1, 10, 23, 0)
        val csv = buildString {
            append("timestamp,flow,pressure,leak,event\n")
            // 7200 samples 50 ms apart span 360 s. Flow flips sign every 40 samples, so one breath
            // takes 80 samples, or 4 s. Each apnea run of 200 samples lasts 10 s, and two apneas
            // in 0.1 hours give AHI 20.
            for (i in 0 until 7200) {
                val event = if (i in 1000..1199 || i in 3000..3199) "apnea" else ""
                append("${start.plusNanos(i * 50_000_000L)},${if (i % 80 < 40) 0.5 else -0.5},10,5,$event\n")
            }
        }
        val zip = File.createTempFile("bipap", ".zip").apply { deleteOnExit() }
        val digest = MessageDigest.getInstance("SHA-256")
        // The digest wraps the file's output stream, so it hashes exactly the zip bytes written to
        // disk, and approve sends that hash.
        ZipOutputStream(DigestOutputStream(zip.outputStream().buffered(), digest)).use {
            it.putNextEntry(ZipEntry("MBD_BIPAP/session1.csv"))
            it.write(csv.toByteArray())
            it.closeEntry()
        }
        val repo = ReportsRepository(NetworkModule.reportsApi, NetworkModule.uploadApi)
        val id = repo.upload(zip) {}
        repo.approve(id, digest.digest().joinToString("") { "%02x".format(it) })
        // The order is upload, approve with the hash, then start analysis. The loop polls every 50
        // ms, and withTimeout fails the test after 10 s.
        repo.analyzeFile(id)
        withTimeout(10_000) { while (!repo.isFileAnalyzed(id)) delay(50) }
    }

    /**
     * Requiring a click action picks the tab button itself, not some other text that carries the
     * same label.
     */
    private fun tab(tab: HimeTab) = compose.onNode(hasText(tab.label) and hasClickAction()).performClick()

    /** A stat tile's value, shown isolated as `\u2066value\u2069`. */
    private fun assertTile(value: String) =
        compose.onNodeWithText("\u2066$value\u2069", useUnmergedTree = true).assertExists()

    @Test
    fun homeShowsNameDeviceAndSummary() {
        backend.signIn("09120000003") // TVAPS, 42.25 hours
        // The name is set on the server before launch, so the greeting shows it instead of the
        // phone number.
        runBlocking { ProfileRepository(NetworkModule.patientApi).update(ProfileEdit.Name("سارا", "کریمی")) }
        analysedUpload()
        launchApp().use {
            compose.waitForText("سلام سارا کریمی عزیز")
            compose.waitForText("TV20240003")
            compose.waitForText("20.0")
            // The account's fractional usage hours are shown as whole hours.
            compose.nodesWithText("کارکرد: 42 ساعت")[0].assertExists()
            compose.nodesWithText("TVAPS")[0].assertExists()
            // The TVAPS tile shows EPAP, then the IPAP range. The other tiles are the two apneas
            // and the 15 breaths per minute from the upload.
            assertTile("5 / 8–18")
            assertTile("2")
            assertTile("15/min")
            // performScrollTo fails unless the AHI notice exists and can be scrolled into view.
            compose.nodesWithText("شاخص AHI شما (20.0) بالاست.")[0].performScrollTo()
        }
    }

    @Test
    fun serverDownShowsErrorRowAndRetryReloads() {
        backend.signIn("09120000009") // no device, no upload
        // The backend is down before launch, so Home's first load fails and shows the error row.
        backend.server.down = true
        launchApp().use {
            compose.waitForText(offline)
            backend.server.down = false
            compose.nodesWithText(retry)[0].performClick()
            compose.waitForText("سلام 09120000009 عزیز")
            // With no device registered, the serial and usage both read Not Set.
            compose.waitForText("سریال: \u2066Not Set\u2069")
            compose.nodesWithText("کارکرد: Not Set")[0].assertExists()
            // No summary yet (404) is no error.
            assertTrue(compose.nodesWithText(retry).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun returningHomeRefreshesOnlyAfterSixtySeconds() {
        backend.signIn()
        launchApp().use {
            compose.waitForText("سلام $KnownPhone عزیز")
            tab(HimeTab.Reports)
            compose.waitForText(reports)
            // The upload happens while Home is not showing, so its summary can only appear on Home
            // after a refresh.
            analysedUpload()
            // With the server down, a refresh would leave the progress bar or the error row showing.
            backend.server.down = true
            tab(HimeTab.Home)
            compose.waitForText(home)
            compose.waitForIdle()
            assertTrue(compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
                .fetchSemanticsNodes().isEmpty())
            assertTrue(compose.nodesWithText(retry).fetchSemanticsNodes().isEmpty())
            // No AHI value means Home still shows what it loaded before the upload.
            assertTrue(compose.nodesWithText("20.0").fetchSemanticsNodes().isEmpty())

            backend.server.down = false
            // This advances the clock of Robolectric's paused main looper by 61 s, past the
            // 60-second threshold, without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            // Leaving Home and coming back is what triggers the refresh check.
            tab(HimeTab.Reports)
            compose.waitForText(reports)
            tab(HimeTab.Home)
            compose.waitForText("20.0")
        }
    }

    @Test
    fun tabsSwitchWithoutPilingUpTheBackStack() {
        backend.signIn()
        val scenario = launchApp()
        compose.waitForText(home)
        tab(HimeTab.Reports)
        compose.waitForText(reports)
        tab(HimeTab.Profile)
        compose.waitForText(profile)
        tab(HimeTab.Reports)
        compose.waitForText(reports)
        // Back from Reports lands on Home rather than Profile, so switching tabs has not stacked
        // destinations.
        pressBack()
        compose.waitForText(home)
        // Espresso's pressBack throws when the press would leave the app. The unconditional form
        // lets the back press on Home finish the activity.
        pressBackUnconditionally()
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
        // The scenario is closed by hand because it was not opened with use.
        scenario.close()
    }

    // ---- PatientRepository's summary rules, against a fake PatientApi ----

    private class FakeApi(
        val device: () -> DeviceDataResponse = { DeviceDataResponse("S1", 1.0) },
        val summary: () -> PatientSummaryResponse = { PatientSummaryResponse() },
    ) : PatientApi {
        override suspend fun getPersonalInfo(): PersonalInfoResponse = TODO()
        override suspend fun updatePersonalInfo(body: RequestBody): PersonalInfoResponse = TODO()
        override suspend fun getPersonalData(): PersonalDataResponse = TODO()
        // Device and summary answers come from the constructor lambdas, which may also throw to
        // simulate HTTP failures.
        override suspend fun getDeviceData() = device()
        override suspend fun getPatientSummary() = summary()
        override suspend fun getDoctors(): DoctorsResponse = TODO()
    }

    /**
     * Builds the exception Retrofit raises for a non-2xx response with the given status code.
     */
    private fun httpError(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody(null)))

    private fun summaryOf(response: PatientSummaryResponse) =
        runBlocking { PatientRepository(FakeApi(summary = { response })).patientSummary() }

    /**
     * Every pressure field is set, so each mode finds the fields it needs; tests null one field
     * with copy.
     */
    private val allPressures = PressuresResponse(value = 10f, min = 6f, max = 14f, epap = 5f, ipap_min = 8f, ipap_max = 18f)

    private fun therapyOf(mode: String?, pressures: PressuresResponse = allPressures) =
        summaryOf(PatientSummaryResponse(mode = mode, pressures = pressures)).therapy

    @Test
    fun therapyModeReadsSpacedAndUnspacedSpellings() {
        // Neither case nor whether the words are joined by a space, a hyphen or nothing changes
        // the mode.
        val expected = mapOf(
            "CPAP" to TherapyMode.Cpap, "apap" to TherapyMode.Apap,
            "BiPAP-S" to TherapyMode.BipapS, "BIPAP S" to TherapyMode.BipapS, "BIPAPS" to TherapyMode.BipapS,
            "BiPAP-ST" to TherapyMode.BipapSt, "bipap st" to TherapyMode.BipapSt, "BiPAP T" to TherapyMode.BipapT,
            "TVAPS" to TherapyMode.Tvaps,
            // An unknown or absent mode drops the therapy, pressures included.
            "BiPAP X" to null, null to null,
        )
        expected.forEach { (raw, mode) -> assertEquals(raw, mode, therapyOf(raw)?.mode) }
    }

    @Test
    fun pressuresTakeTheFormTheModeNeedsAndAMissingFieldDropsThem() {
        // CPAP reads the single value, BiPAP-ST the min and max, and TVAPS the EPAP with the IPAP
        // min and max.
        assertEquals(Therapy(TherapyMode.Cpap, Pressures.Fixed(10f)), therapyOf("CPAP"))
        assertEquals(Therapy(TherapyMode.BipapSt, Pressures.Range(6f, 14f)), therapyOf("BiPAP-ST"))
        assertEquals(Therapy(TherapyMode.Tvaps, Pressures.Tvaps(5f, 8f, 18f)), therapyOf("TVAPS"))
        // A missing field that the mode needs keeps the mode but nulls the pressures, unlike an
        // unknown mode, which drops the whole therapy.
        assertEquals(Therapy(TherapyMode.Cpap, null), therapyOf("CPAP", allPressures.copy(value = null)))
        assertEquals(Therapy(TherapyMode.Apap, null), therapyOf("APAP", allPressures.copy(min = null)))
        assertEquals(Therapy(TherapyMode.Tvaps, null), therapyOf("TVAPS", allPressures.copy(ipap_max = null)))
    }

    @Test
    fun noticeSeverityMapsServerGradesAndOutOfRangeToLow() {
        // Grades 1, 2 and 3 map to Low, Moderate and High, while -1, 0 and 4 all fall back to Low.
        val severities = listOf(-1, 0, 1, 2, 3, 4).map {
            summaryOf(PatientSummaryResponse(notif = NotifResponse("n", it))).notice?.severity
        }
        assertEquals(listOf(Low, Low, Low, Moderate, High, Low), severities)
    }

    @Test
    fun deviceNotFoundMeansNoDeviceWhileOtherFailuresRaise() = runBlocking {
        // A 404 on device data means no registered device, with null usage, rather than an error.
        val none = PatientRepository(FakeApi(device = { throw httpError(404) })).deviceData()
        assertFalse(none.isRegistered)
        assertEquals(null, none.usageHours)
        // Any other status raises an error whose message carries the status code.
        val failed = runCatching { PatientRepository(FakeApi(device = { throw httpError(500) })).deviceData() }
        assertEquals("دریافت اطلاعات با خطا مواجه شد (500).", failed.exceptionOrNull()?.message)
        // No analysed upload yet: Home takes this as no summary, not as an error.
        val noSummary = runCatching { PatientRepository(FakeApi(summary = { throw httpError(404) })).patientSummary() }
        assertTrue(noSummary.exceptionOrNull() is NotFoundException)
    }
}
