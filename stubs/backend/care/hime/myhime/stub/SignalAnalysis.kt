/*
 * The clinic backend stand-in's analysis (see ClinicBackend.kt): a plain stand-in for the clinic's
 * signal processing, reading the signal files of an uploaded zip's MBD_BIPAP folder.
 *
 * Signal files it reads:
 * - every zip entry under `MBD_BIPAP/` whose name ends in `.csv`, at any depth (case ignored); all
 *   other entries are ignored. Each such file is one therapy session.
 * - UTF-8 text; the first line names the columns (any order, case ignored):
 *       timestamp,flow,pressure,leak,event
 *   timestamp: ISO local date-time, e.g. 2025-01-10T23:00:00.050
 *   flow: L/s, positive while breathing in · pressure: cmH2O · leak: L/min
 *   event: empty | apnea | hypopnea, set on every sample inside the event (a run of consecutive
 *   samples with the same label is one event); the column may be left out.
 * - a fixed sample rate of 20 Hz: each row is 0.05 s of valid time.
 * Rows that don't parse are skipped; a file lacking one of the first four columns or any readable row
 * is ignored. An upload whose zip holds no readable signal file is marked "failed" on approval.
 *
 * Figures: AHI = (apneas + hypopneas) / valid hours. A breath runs from the start of one positive-flow
 * segment to the start of the next: RR = 60 / its length (breaths/min), VT = its inspired volume (mL),
 * MV = RR × VT (L/min), IPAP/EPAP = its max/min pressure, pressure support = IPAP − EPAP, I:E = time of
 * positive flow / the rest. Medians and 95th percentiles are linearly interpolated.
 */
package care.hime.myhime.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME
import java.util.zip.ZipInputStream
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong

internal const val SAMPLE_RATE_HZ = 20.0

internal class Sample(val time: LocalDateTime, val flow: Double, val pressure: Double, val leak: Double, val event: String)

/** One signal file of an upload. */
internal class Session(val samples: List<Sample>)

/** What get_latest_report_summary/ answers, plus what get_patient_summary/ takes from it. */
internal class Analysis(
    val sessions: List<Session>,
    val summary: Map<String, Any?>,
    val ahi: Double,
    val sessionAhis: List<Double>,
    val meanRr: Double,
    val apneaCount: Int,
)

/** The readable signal files of [zip], oldest first; empty when there are none (or it is no zip). */
internal fun readSignalFiles(zip: ByteArray): List<Session> {
    val sessions = ArrayList<Session>()
    try {
        ZipInputStream(zip.inputStream()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val name = entry.name.replace('\\', '/')
                if (entry.isDirectory || !name.startsWith("MBD_BIPAP/", ignoreCase = true) ||
                    !name.endsWith(".csv", ignoreCase = true)
                ) continue
                parseSignalFile(input.readBytes().toString(Charsets.UTF_8))?.let(sessions::add)
            }
        }
    } catch (e: java.io.IOException) {
        // A broken zip keeps what was read before the break.
    }
    return sessions.sortedBy { it.samples.first().time }
}

private fun parseSignalFile(text: String): Session? {
    val lines = text.removePrefix("\uFEFF").lines()
    val header = lines.firstOrNull()?.split(',')?.map { it.trim().lowercase() } ?: return null
    val (t, f, p, l) = listOf("timestamp", "flow", "pressure", "leak").map(header::indexOf)
    val e = header.indexOf("event")
    if (minOf(t, f, p, l) < 0) return null
    val samples = lines.drop(1).mapNotNull { line ->
        val cells = line.split(',').map(String::trim)
        if (cells.size <= maxOf(t, f, p, l)) return@mapNotNull null
        val time = runCatching { LocalDateTime.parse(cells[t]) }.getOrNull() ?: return@mapNotNull null
        val event = cells.getOrNull(e)?.lowercase()?.takeIf { it == "apnea" || it == "hypopnea" }.orEmpty()
        Sample(
            time,
            cells[f].toDoubleOrNull() ?: return@mapNotNull null,
            cells[p].toDoubleOrNull() ?: return@mapNotNull null,
            cells[l].toDoubleOrNull() ?: return@mapNotNull null,
            event,
        )
    }
    return if (samples.isEmpty()) null else Session(samples)
}

private class Breath(val rr: Double, val vt: Double, val mv: Double, val ipap: Double, val epap: Double, val ie: Double?)

private fun breathsOf(samples: List<Sample>): List<Breath> {
    val dt = 1 / SAMPLE_RATE_HZ
    val starts = (1 until samples.size).filter { samples[it].flow > 0 && samples[it - 1].flow <= 0 }
    return starts.zipWithNext { from, to ->
        val breath = samples.subList(from, to)
        val inhaled = breath.indexOfFirst { it.flow <= 0 }.let { if (it < 0) breath.size else it }
        val rr = 60 / (breath.size * dt)
        val vt = breath.take(inhaled).sumOf { it.flow } * dt * 1000
        val ipap = breath.maxOf { it.pressure }
        val epap = breath.minOf { it.pressure }
        Breath(rr, vt, rr * vt / 1000, ipap, epap, if (inhaled < breath.size) inhaled.toDouble() / (breath.size - inhaled) else null)
    }
}

/** Events in [samples] as (apneas, hypopneas): each run of one label counts once. */
private fun eventCounts(samples: List<Sample>): Pair<Int, Int> {
    var apneas = 0
    var hypopneas = 0
    samples.forEachIndexed { i, s ->
        if (s.event.isNotEmpty() && (i == 0 || samples[i - 1].event != s.event)) {
            if (s.event == "apnea") apneas++ else hypopneas++
        }
    }
    return apneas to hypopneas
}

internal fun analyse(sessions: List<Session>): Analysis {
    val hours = { samples: List<Sample> -> samples.size / SAMPLE_RATE_HZ / 3600 }
    val counts = sessions.map { eventCounts(it.samples) }
    val apneas = counts.sumOf { it.first }
    val hypopneas = counts.sumOf { it.second }
    val validHours = sessions.sumOf { hours(it.samples) }
    val ahi = (apneas + hypopneas) / validHours
    val sessionAhis = sessions.zip(counts) { s, (a, h) -> round2((a + h) / hours(s.samples)) }
    val breaths = sessions.flatMap { breathsOf(it.samples) }
    val samples = sessions.flatMap { it.samples }
    val rr = breaths.map { it.rr }
    val vt = breaths.map { it.vt }
    val mv = breaths.map { it.mv }
    val ipap = breaths.map { it.ipap }
    val epap = breaths.map { it.epap }
    val ie = breaths.mapNotNull { it.ie }
    val leak = samples.map { it.leak }
    val pressure = samples.map { it.pressure }
    val summary = linkedMapOf<String, Any?>(
        "first_session_date" to sessions.first().samples.first().time.toLocalDate().toString(),
        "last_session_date" to sessions.maxOf { it.samples.last().time }.toLocalDate().toString(),
        "ahi" to round2(ahi),
        "apnea_count" to apneas,
        "hypopnea_count" to hypopneas,
        "total_events" to apneas + hypopneas,
        "valid_time_hours" to round2(validHours),
        "mean_rr" to mean(rr), "mean_vt" to mean(vt), "mean_mv" to mean(mv),
        "median_ipap" to pct(ipap, 0.5), "median_epap" to pct(epap, 0.5),
        "median_pressure_support" to pct(breaths.map { it.ipap - it.epap }, 0.5),
        "median_rr" to pct(rr, 0.5), "p95_rr" to pct(rr, 0.95),
        "median_vt" to pct(vt, 0.5), "p95_vt" to pct(vt, 0.95),
        "median_mv" to pct(mv, 0.5), "p95_mv" to pct(mv, 0.95),
        "p95_ipap" to pct(ipap, 0.95), "p95_epap" to pct(epap, 0.95),
        "mean_ie_ratio" to mean(ie), "median_ie_ratio" to pct(ie, 0.5), "p95_ie_ratio" to pct(ie, 0.95),
        "mean_leak" to mean(leak), "median_leak" to pct(leak, 0.5), "p95_leak" to pct(leak, 0.95),
        "pressure_mean" to mean(pressure), "pressure_median" to pct(pressure, 0.5), "pressure_p95" to pct(pressure, 0.95),
    )
    return Analysis(sessions, summary, round2(ahi), sessionAhis, mean(rr), apneas)
}

/** get_latest_raw_normalized/: one row per sample of every session, oldest first. */
internal fun rawSignalsCsv(sessions: List<Session>): String = buildString {
    append("time,flow,pressure,leak\n")
    for (s in sessions.flatMap { it.samples }) {
        append("${ISO_LOCAL_DATE_TIME.format(s.time)},${s.flow},${s.pressure},${s.leak}\n")
    }
}

private fun round2(x: Double) = if (x.isFinite()) (x * 100).roundToLong() / 100.0 else 0.0

private fun mean(values: List<Double>) = if (values.isEmpty()) 0.0 else round2(values.average())

private fun pct(values: List<Double>, p: Double): Double {
    if (values.isEmpty()) return 0.0
    val sorted = values.sorted()
    val x = p * (sorted.size - 1)
    val lo = sorted[floor(x).toInt()]
    return round2(lo + (sorted[ceil(x).toInt()] - lo) * (x - floor(x)))
}
