/*
 * Drives the report detail screen end to end against the backend rule's server, and checks the CSV
 * and Jalali helpers the screen builds on. analysedUpload zips two generated sessions, then
 * uploads, approves and analyses them through ReportsRepository and hands back the latest summary.
 * The UI test compares what the screen shows against that summary and against statistics it
 * recomputes from the same rows. The test takes the server down before the report load and again
 * before the trends load, to check the offline message and the retry. ReportParsingTest calls
 * parseRawSignalsCsv and isoDateToJalali directly with small hand-built inputs.
 */
package care.hime.myhime

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import care.hime.myhime.data.ReportsRepository
import care.hime.myhime.data.isoDateToJalali
import care.hime.myhime.data.parseRawSignalsCsv
import care.hime.myhime.network.NetworkModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.Locale
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.round
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** As the report screen writes numbers: whole values without decimals, else rounded. */
private fun Double.shown(decimals: Int = 1) =
    if (this % 1.0 == 0.0) toLong().toString() else "%.${decimals}f".format(Locale.US, this)

/**
 * Rounds to a step of 1/digits: the default keeps three decimals, so r(0.12345) is 0.123, and
 * digits 100.0 keeps two. kotlin.math.round sends halves to the even neighbour.
 */
private fun r(x: Double, digits: Double = 1000.0) = round(x * digits) / digits

/** Job 10: the report detail of an analysed upload, opened from the Reports tab. */
@RunWith(RobolectricTestRunner::class)
class ReportDetailTest {
    /**
     * This is the outer rule of the chain, so the backend is set up before the compose rule and
     * torn down only after it.
     */
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * This message appears whenever a load cannot reach the server; the test waits for it each
     * time it takes the server down.
     */
    private val offline = "اتصال به سرور برقرار نشد."
    private val retry = "تلاش دوباره"

    /** Two sessions (3 and 4 min at 20 Hz) either side of Nowruz 1404, with 2 apneas and 2 hypopneas. */
    private val sessions = listOf(
        Triple(LocalDateTime.parse("2025-03-20T23:50:00"), 3600, 4.0),
        Triple(LocalDateTime.parse("2025-03-21T22:00:00"), 4800, 5.0),
    ).map { (start, rows, period) ->
        (0 until rows).map { i ->
            val wave = sin(2 * PI * i * 0.05 / period)
            // i / 200 picks 10 s blocks at 20 Hz. Block 1 (rows 200–399) is an apnea and block 5
            // (rows 1000–1199) a hypopnea, once per session, which makes 2 of each in all. Every
            // other row has an empty event field.
            val event = when (i / 200) { 1 -> "apnea"; 5 -> "hypopnea"; else -> "" }
            // Row i lies 50 ms after the start, so i·0.05 is its time in seconds and periods 4.0
            // and 5.0 give 4 s and 5 s breaths. Flow is 0.5·wave to three decimals (−0.5 to 0.5)
            // and pressure 10 + 4·wave to two decimals (6 to 14). Leak steps up from 20 by 0.5 and
            // wraps every 37 rows (20 to 38). The 3600 and 4800 rows make 3 and 4 minutes, 8400
            // rows in all.
            listOf(start.plusNanos(i * 50_000_000L).toString(), r(0.5 * wave), r(10 + 4 * wave, 100.0), 20 + (i % 37) * 0.5, event)
        }
    }

    /**
     * Runs the whole server-side path for the two sessions and returns the latest report summary,
     * which the UI test treats as the expected values. The steps run in order: upload yields the
     * id the other calls need, approval sends the hash of the uploaded bytes, and analysis is
     * requested only after approval.
     */
    private fun analysedUpload() = runBlocking {
        backend.signIn()
        backend.server.analysisDelayMillis = 0
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                sessions.forEachIndexed { n, rows ->
                    zip.putNextEntry(ZipEntry("MBD_BIPAP/S$n.csv"))
                    // Each entry is the header line followed by one comma-joined line per row.
                    // Double.toString writes the rounded values, and a row without an event ends
                    // in a trailing comma.
                    zip.write(("timestamp,flow,pressure,leak,event\n" + rows.joinToString("\n") { it.joinToString(",") }).toByteArray())
                    zip.closeEntry()
                }
            }
        }.toByteArray()
        // The repository uploads from a File, so the bytes go into a temp file that is removed
        // when the JVM exits.
        val file = File.createTempFile("MBD_BIPAP", ".zip").apply { writeBytes(bytes); deleteOnExit() }
        val repo = ReportsRepository(NetworkModule.reportsApi, NetworkModule.uploadApi)
        val id = repo.upload(file) {}
        // Each byte becomes two lowercase hex digits, 64 in all, hashed over the same bytes the
        // file holds.
        repo.approve(id, MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
        repo.analyzeFile(id)
        // Polls every 20 ms, so latestReportSummary is read only once the file counts as analysed.
        while (!repo.isFileAnalyzed(id)) Thread.sleep(20)
        repo.latestReportSummary()
    }

    /**
     * Waits up to 5 s for each text in turn and fails on the first one that never appears.
     */
    private fun showsAll(vararg texts: String) = texts.forEach {
        compose.waitForText(it, 5_000)
    }

    @Test
    fun reportDetailShowsSummaryTrendsAndIndicatorsWithRetries() {
        val s = analysedUpload()
        // Set after the upload, before the app fetches raw signals for the trends tab;
        // ReportParsingTest shows that gzip bytes parse the same as plain text.
        backend.server.gzipRawSignals = true
        launchApp().use {
            compose.waitForText("امروز روز خوبی برای تنفس بهتر است.")
            compose.nodesWithText("گزارش\u200cها")[0].performClick()
            compose.waitForText("تحلیل انجام شد؛ گزارش آماده است.")
            // The server goes down before the report is opened, so its first load fails and shows
            // the offline message. Bringing the server back and tapping retry must then load the
            // report.
            backend.server.down = true
            // File 1 is the only upload this test made.
            compose.onNodeWithContentDescription("گزینه\u200cهای فایل 1").performClick()
            compose.onNodeWithText("مشاهده گزارش").performClick()
            compose.waitForText(offline)
            backend.server.down = false
            compose.onNodeWithText(retry).performClick()

            // Dates in Jalali; 4 events in 7 min give AHI 34.29 and 0.12 h.
            showsAll("1403/12/30 · 1404/01/01", "34.3", "آپنه 2 · هیپوپنه 2",
                "${s.medianIpap.shown()} / ${s.medianEpap.shown()}", s.meanRr.shown())
            // Share opens a chooser that wraps an ACTION_SEND intent; the shadow application
            // records it as the next started activity instead of showing it.
            compose.onNodeWithContentDescription("اشتراک‌گذاری").performClick()
            val chooser = shadowOf(ApplicationProvider.getApplicationContext<HimeApp>()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // Reads the wrapped intent through the deprecated overload that takes no class
            // argument.
            @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
            // The shared text rounds usage to one decimal, so 7 minutes, which is 0.1167 h,
            // appears as 0.1. The text itself is the failure message, so a mismatch prints what
            // was shared.
            assertTrue(text, "تاریخ جلسات: 1403/12/30 · 1404/01/01" in text && "AHI: 34.3" in text &&
                "زمان استفاده: 0.1 ساعت" in text && "کل رویدادها: 4 (آپنه 2، هیپوپنه 2)" in text)

            // Repeats the offline-then-retry check for the trends load.
            backend.server.down = true
            compose.nodesWithText("روندها")[0].performClick()
            compose.waitForText(offline)
            backend.server.down = false
            compose.onNodeWithText(retry).performClick()
            compose.waitForText("7 دقیقه")
            // 8400 rows at 20 Hz make 8400 / 20 / 60 = 7 minutes, shown once for each of the three
            // series: flow, pressure and leak.
            assertEquals(3, compose.nodesWithText("7 دقیقه").fetchSemanticsNodes().size)
            // Columns 1 to 3 are flow, pressure and leak across both sessions. Indexes are
            // truncated: 0.5 × 8399 = 4199.5 gives 4199 for the median, and 0.95 × 8399 = 7979.05
            // gives 7979 for p95.
            for (c in 1..3) {
                val values = sessions.flatten().map { it[c] as Double }
                val sorted = values.sorted()
                showsAll(*listOf(values.average(), sorted[(0.5 * 8399).toInt()], sorted[(0.95 * 8399).toInt()], sorted.first(), sorted.last())
                    .map { it.shown() }.toTypedArray())
            }

            // The indicators tab shows summary fields from the server; only the I:E ratio is
            // written with two decimals.
            compose.nodesWithText("شاخص\u200cها")[0].performClick()
            showsAll(s.meanVt.shown(), s.p95Mv.shown(), s.p95Epap.shown(), s.medianPressureSupport.shown(),
                s.meanIeRatio.shown(2), s.p95Leak.shown(), s.pressureP95.shown())
            // Going back from the report returns to the list of uploaded files.
            compose.onNodeWithContentDescription("بازگشت").performClick()
            compose.waitForText("فایل\u200cهای بارگذاری\u200cشده")
        }
    }
}

/** The raw-signals CSV and Jalali date rules the report detail rests on. */
class ReportParsingTest {
    /**
     * Joins the lines with bare newlines and no trailing one.
     */
    private fun csv(vararg lines: String) = lines.joinToString("\n").toByteArray()

    @Test
    fun columnsAreFoundBySubstringAndShortRowsOrBadFieldsAreSkipped() {
        // Columns match by substring regardless of case, so "Mask_Pressure" gives pressure and
        // "FLOW_rate" gives flow. A field that fails to parse drops only that value, so row 1
        // keeps pressure 9. The two-field row "2,10" is dropped whole, so pressure 10 never
        // appears.
        val s = parseRawSignalsCsv(csv(" Time ,Mask_Pressure,FLOW_rate,extra", "0,8,1.5,x", "1,9,oops,x", "2,10", "3,11,2.5,x"))
        assertEquals(listOf(8f, 9f, 11f), s.pressure!!.points)
        assertEquals(listOf(1.5f, 2.5f), s.flow!!.points)
        assertNull(s.leak)
        // Duration counts all four data lines at 20 Hz, the skipped ones included, rather than the
        // two flow points: 4 / 20 / 60 = 0.00333 min.
        assertEquals(4 / 20.0 / 60, s.flow!!.durationMinutes, 1e-9)
    }

    @Test
    fun gzipReadsAsPlainAndFewerThanTwoLinesGiveNoSeries() {
        val plain = csv("time,flow,pressure,leak", "0,1,2,3", "1,4,5,6")
        // Compresses the same bytes. Equal results mean the parser tells gzip from plain text by
        // the bytes alone.
        val gzip = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(plain) } }.toByteArray()
        assertEquals(parseRawSignalsCsv(plain), parseRawSignalsCsv(gzip))
        assertEquals(listOf(3f, 6f), parseRawSignalsCsv(gzip).leak!!.points)
        // A header alone, or no bytes at all, leaves every series null.
        for (few in listOf(csv("time,flow,pressure,leak"), ByteArray(0))) {
            val s = parseRawSignalsCsv(few)
            assertTrue(s.flow == null && s.pressure == null && s.leak == null)
        }
    }

    @Test
    fun longSeriesKeepMinMaxPairsInOrderAndStatsUseTruncatedIndexes() {
        // A single "flow" column with one value per line.
        fun flow(values: List<Int>) = parseRawSignalsCsv(csv("flow", *values.map { "$it" }.toTypedArray())).flow!!
        // A series of 300 points or fewer is kept as it is.
        assertEquals((1..300).map { it.toFloat() }, flow((1..300).toList()).points)
        // 401 values are reduced to 300 points that keep the first and last values and stay in
        // descending order.
        val down = flow((400 downTo 0).toList()).points
        assertEquals(300, down.size)
        assertEquals(400f, down.first())
        assertEquals(0f, down.last())
        assertEquals(down.sortedDescending(), down)
        // 10 values: median at index 4 (of 4.5), p95 at index 8 (of 8.55).
        val stats = flow(listOf(7, 3, 10, 1, 5, 9, 2, 8, 4, 6)).stats
        // The mean is 55 / 10 = 5.5; the min and max are 1 and 10.
        assertEquals(listOf(5.5, 5.0, 9.0, 1.0, 10.0), listOf(stats.mean, stats.median, stats.p95, stats.min, stats.max))
    }

    @Test
    fun isoDatesConvertToJalaliAcrossNowruzAndLeapYears() {
        // The ISO string doubles as the failure message. Only the date part of a string with a
        // time and offset counts: 2025-01-10T23:00:00+03:30 lands ten days after 2024-12-31, at
        // 1403/10/21.
        mapOf(
            "2024-03-19" to "1402/12/29", "2024-03-20" to "1403/01/01", // Nowruz after a common year
            "2025-03-20" to "1403/12/30", "2025-03-21" to "1404/01/01", // Esfand 30 of leap year 1403
            "2024-02-29" to "1402/12/10", "2024-09-21" to "1403/06/31", "2024-09-22" to "1403/07/01",
            "2024-12-31" to "1403/10/11", "2025-01-10T23:00:00+03:30" to "1403/10/21",
        ).forEach { (iso, jalali) -> assertEquals(iso, jalali, isoDateToJalali(iso)) }
        // Wrong separators, a non-digit month, and months 0 and 13 all give null.
        for (bad in listOf("", "2025/01/10", "2025-0a-10", "2025-00-10", "2025-13-01")) assertNull(bad, isoDateToJalali(bad))
    }
}
