/*
 * Draws the latest-report screen: a top bar with share and back, a saved three-way tab switch, and
 * below it summary cards, indicator cards or signal charts, all laid out right to left. Summary
 * and Indicators read the same summary through SummaryPart and differ only in the content lambda
 * passed in. Trends reads the raw signals through TrendsPart, which follows SummaryPart's order of
 * loading, error and empty. Charts and icons are drawn by hand on Canvas, and numbers go through
 * formatNumber inside left-to-right isolates. Sharing builds plain text from the same summary and
 * the same AHI bands the cards use.
 */
package care.hime.myhime.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.ReportSummary
import care.hime.myhime.data.SignalSeries
import care.hime.myhime.data.SignalStats
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.components.HimeTabScaffold
import care.hime.myhime.ui.reports.ReportDetailUiState
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginPrimaryLight
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary
import java.util.Locale

/**
 * These colours are used only on this screen. The error pair also colours the severe AHI band, so
 * changing it changes both.
 */
private val CardBorder = Color(0xFFE8EDF3)
private val ChartGrid = Color(0xFFEEF1F6)
/**
 * Each chart has its own line colour so the three cards read apart; flow uses the app's primary
 * colour.
 */
private val FlowColor = loginPrimary
private val PressureColor = Color(0xFF2A9D8F)
private val LeakColor = Color(0xFFE08A1E)
private val ErrorBackground = Color(0xFFFDEEEE)
private val ErrorContent = Color(0xFFC62828)

/**
 * File-private, so no other file can refer to this type.
 */
private data class StatusLevel(val text: String, val color: Color, val bg: Color)

/* =========================================================
                     MAIN SCREEN
   ========================================================= */

/**
 * The latest report: a top bar with [title], [subtitle] (the session dates; taken from the summary
 * when not given), back and share, then the Summary / Trends / Indicators tabs, inside
 * [HimeTabScaffold] with Reports selected. The summary and the raw signals load separately, so
 * each part shows its own loading, error and retry. Showing the Trends tab calls [onTrendsShown].
 */
@Composable
fun ReportDetailScreen(
    title: String = "گزارش جلسه",
    subtitle: String? = null,
    state: ReportDetailUiState = ReportDetailUiState(),
    onBack: () -> Unit = {},
    onNavigate: (HimeTab) -> Unit = {},
    onRetry: () -> Unit = {},
    onTrendsShown: () -> Unit = {},
    onRetryRawSignals: () -> Unit = {},
) {
    // rememberSaveable keeps the chosen tab across configuration changes and while this entry sits
    // on the back stack. It starts on Summary.
    var selectedTab by rememberSaveable { mutableStateOf(ReportTab.Summary) }
    val context = LocalContext.current
    val summary = state.summary
    // An explicit subtitle wins. Otherwise the session dates are used, which stay null until a
    // summary with at least one date arrives.
    val shownSubtitle = subtitle ?: summary?.sessionDates()

    // Raw signals are only needed for the charts, so they are asked for when Trends is shown.
    LaunchedEffect(selectedTab) {
        // Keyed on the tab, so this fires each time Trends is picked. It also fires when the
        // screen re-enters composition with Trends already saved as the tab.
        if (selectedTab == ReportTab.Trends) onTrendsShown()
    }

    HimeTabScaffold(
        selectedTab = HimeTab.Reports,
        onTabSelected = onNavigate,
    ) { innerPadding ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The whole page scrolls as one column. innerPadding keeps it clear of the scaffold's
            // bar, and the horizontal padding comes after the scroll, so it applies inside the
            // scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // onShare is either a fresh lambda over the loaded summary or null. Null both
                // disables the button and greys its icon.
                ReportDetailTopBar(
                    title = title,
                    subtitle = shownSubtitle,
                    onBack = onBack,
                    // Nothing to share until a summary is there.
                    onShare = summary?.let { loaded ->
                        { shareReport(context, title, loaded.shareText(title)) }
                    },
                )
                Spacer(Modifier.height(8.dp))
                // Picking a tab only changes local state; the LaunchedEffect above reacts to the
                // change.
                ReportTabRow(selected = selectedTab, onSelect = { selectedTab = it })
                Spacer(Modifier.height(16.dp))
                // Summary and Indicators both go through SummaryPart, so they share one loading,
                // error and empty handling and one retry. Only the content lambda differs.
                when (selectedTab) {
                    ReportTab.Summary -> SummaryPart(
                        state = state,
                        onRetry = onRetry,
                        content = ReportDetailScreenSingletons.summaryContent,
                    )
                    // Trends has its own state fields and its own retry, so a failed chart load
                    // leaves the two summary tabs untouched.
                    ReportTab.Trends -> TrendsPart(state = state, onRetry = onRetryRawSignals)
                    ReportTab.Indicators -> SummaryPart(
                        state = state,
                        onRetry = onRetry,
                        content = ReportDetailScreenSingletons.indicatorsContent,
                    )
                }
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/* =========================================================
                     TOP BAR AND TABS
   ========================================================= */

@Composable
private fun ReportDetailTopBar(
    title: String,
    subtitle: String?,
    onBack: () -> Unit,
    onShare: (() -> Unit)?,
) {
    // A fixed 64dp bar: share at one edge, back at the other, titles centred between them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp),
    ) {
        // Under Rtl, CenterStart is the right edge and CenterEnd the left one, where the back
        // chevron sits as on the code screen.
        IconButton(
            onClick = { onShare?.invoke() },
            enabled = onShare != null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .semantics { contentDescription = "اشتراک‌گذاری" },
        ) {
            // The icon is muted while there is nothing to share, matching the disabled button.
            ShareIcon(tint = if (onShare != null) loginTextMain else loginTextMuted, modifier = Modifier.size(20.dp))
        }
        // The 48dp side padding keeps long titles from running under the icon buttons on either
        // edge.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = loginPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The spacer and the second line appear only with a subtitle, so a bar without dates
            // shows just the centred title.
            subtitle?.let {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = it,
                    color = loginTextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .semantics { contentDescription = "بازگشت" },
        ) {
            // Drawn from a shared lambda held in ReportDetailScreenSingletons.
            ReportDetailScreenSingletons.backIcon()
        }
    }
}

@Composable
private fun ReportTabRow(selected: ReportTab, onSelect: (ReportTab) -> Unit) {
    // A pill-shaped segmented control: a rounded light track holds one rounded cell per tab, 4dp
    // apart.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(loginPrimaryLight)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Cells follow ReportTab's declaration order, which under Rtl starts at the right edge.
        ReportTab.entries.forEach { tab ->
            val isSelected = tab == selected
            // Equal weights give each tab the same width. selectable with Role.Tab lets
            // accessibility services announce each cell as a tab, with its selected state.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) loginPrimary else Color.Transparent)
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(tab) })
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = tab.label,
                    color = if (isSelected) Color.White else loginPrimary,
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/* =========================================================
                  LOADING, ERROR AND EMPTY
   ========================================================= */

/**
 * A loaded summary stays on screen while a reload runs or after one fails, with the progress bar
 * or the error above it. A 404 leaves no summary and no message: that is "no report yet".
 */
@Composable
private fun SummaryPart(
    state: ReportDetailUiState,
    onRetry: () -> Unit,
    content: @Composable (ReportSummary) -> Unit,
) {
    // Copied to a local so the null check in the first branch carries through to content(summary).
    val summary = state.summary
    // Branch order decides what shows when flags overlap: a loaded summary comes first, then
    // loading, then an error, then the empty card. Example: isLoading with an earlier summary
    // shows the thin bar over the old cards, not the spinner.
    when {
        summary != null -> {
            if (state.isLoading) PartProgressBar()
            // After a failed reload, the message sits above the cards still showing, with its own
            // retry.
            state.errorMessage?.let { PartError(message = it, onRetry = onRetry) }
            content(summary)
        }
        // Nothing loaded yet, so a centred spinner takes the place of the cards.
        state.isLoading -> PartLoading(text = "در حال دریافت گزارش…")
        state.errorMessage != null -> PartError(message = state.errorMessage, onRetry = onRetry)
        else -> PartEmpty(
            text = "هنوز گزارشی برای نمایش وجود ندارد. پس از تحلیل جلسات، گزارش اینجا نمایش داده می‌شود.",
            onRetry = onRetry,
        )
    }
}

@Composable
private fun TrendsPart(state: ReportDetailUiState, onRetry: () -> Unit) {
    // Same branch order as SummaryPart, applied to rawSignals and its own loading and error
    // fields.
    val signals = state.rawSignals
    when {
        signals != null -> {
            if (state.isLoadingRawSignals) PartProgressBar()
            state.rawSignalsErrorMessage?.let { PartError(message = it, onRetry = onRetry) }
            // Each chart card handles its own missing or empty series, so one absent signal
            // doesn't hide the other two.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SignalChartCard(title = "جریان (Flow)", series = signals.flow, color = FlowColor)
                SignalChartCard(title = "فشار (Pressure)", series = signals.pressure, color = PressureColor)
                SignalChartCard(title = "نشت (Leak)", series = signals.leak, color = LeakColor)
            }
        }
        state.isLoadingRawSignals -> PartLoading(text = "در حال دریافت داده‌های نمودار…")
        state.rawSignalsErrorMessage != null -> PartError(message = state.rawSignalsErrorMessage, onRetry = onRetry)
        else -> PartEmpty(text = "هنوز داده‌ای برای نمودارها وجود ندارد.", onRetry = onRetry)
    }
}

/**
 * A thin bar shown during a reload, over content already on screen.
 */
@Composable
private fun PartProgressBar() {
    LinearProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(2.dp)),
        color = loginPrimary,
        trackColor = CardBorder,
    )
    // The spacer is part of this composable, so every caller gets the same 8dp gap below the bar.
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun PartLoading(text: String) {
    // The vertical padding gives the first-load spinner room, so the page doesn't collapse while
    // waiting.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = loginPrimary, modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(12.dp))
        Text(text = text, color = loginTextSecondary, fontSize = 13.sp)
    }
}

@Composable
private fun PartError(message: String, onRetry: () -> Unit) {
    // An inline banner. The message takes the leftover width and wraps, so the retry button is
    // never pushed off the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(ErrorBackground)
            .padding(start = 14.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = ErrorContent,
            fontSize = 12.sp,
        )
        TextButton(onClick = onRetry, content = ReportDetailScreenSingletons.errorRetryLabel)
    }
    // As with the progress bar, the gap below is built in so callers needn't add one.
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun PartEmpty(text: String, onRetry: () -> Unit) {
    // Shown when nothing is loaded, nothing is loading and there is no error. Retry uses the
    // part's own callback, so an empty result can be asked for again.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            color = loginTextSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onRetry, content = ReportDetailScreenSingletons.emptyRetryLabel)
    }
}

/* =========================================================
                         CARDS
   ========================================================= */

/** AHI with its severity, then usage, events, pressures and breathing rate. */
@Composable
internal fun SummaryOverviewCards(summary: ReportSummary) {
    // Three blocks: the AHI card, then two rows of two tiles each.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AhiOverviewCard(summary.ahi)
        // IntrinsicSize.Min plus fillMaxHeight on each tile makes both tiles as tall as the taller
        // one, so a wrapping unit line doesn't leave them uneven.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Built inside the Row because weight belongs to RowScope; both tiles share it, so
            // they get equal widths.
            val tileModifier = Modifier
                .weight(1f)
                .fillMaxHeight()
            // Hours go through formatNumber, so 8.0 shows as 8 and 7.46 as 7.5.
            StatCard(
                modifier = tileModifier,
                label = "زمان استفاده",
                value = summary.validTimeHours.formatNumber(),
                unit = "ساعت",
                icon = ReportDetailScreenSingletons.clockIcon,
            )
            // The unit line carries the apnea and hypopnea split and may wrap; the intrinsic
            // height above absorbs the extra line.
            StatCard(
                modifier = tileModifier,
                label = "کل رویدادها",
                value = summary.totalEvents.toString(),
                unit = "آپنه ${summary.apneaCount} · هیپوپنه ${summary.hypopneaCount}",
                icon = ReportDetailScreenSingletons.lungsIcon,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val tileModifier = Modifier
                .weight(1f)
                .fillMaxHeight()
            // Two medians share one tile, each formatted on its own: 12.0 and 6.5 give 12 / 6.5.
            StatCard(
                modifier = tileModifier,
                label = "IPAP / EPAP (میانه)",
                value = "${summary.medianIpap.formatNumber()} / ${summary.medianEpap.formatNumber()}",
                unit = "cmH2O",
                icon = ReportDetailScreenSingletons.pressureIcon,
            )
            StatCard(
                modifier = tileModifier,
                label = "تعداد تنفس",
                value = summary.meanRr.formatNumber(),
                unit = "در دقیقه",
                icon = ReportDetailScreenSingletons.breathRateIcon,
            )
        }
    }
}

@Composable
private fun AhiOverviewCard(ahi: Double) {
    // One lookup gives the label, the text colour and the chip colour together, so the large
    // number and the chip always agree.
    val status = ahiStatus(ahi)
    // The text column takes the leftover width, and the large number sits at the row's end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("AHI", color = loginPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(4.dp))
            Text(text = "رویداد در ساعت", color = loginTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Clip and background come before padding, so the chip colour fills the space around
            // the text.
            Text(
                text = status.text,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(status.bg)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = status.color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // U+2066 and U+2069 isolate the number as left-to-right text, so its digits and decimal
        // point keep their order inside the right-to-left layout. Example: an AHI of 12.4 falls in
        // the second band and shows 12.4 in that band's colour.
        Text(
            text = "\u2066${ahi.formatNumber()}\u2069",
            color = status.color,
            fontSize = 40.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/** The same bands as the home gauge: below 5, 5 to 15, 15 to 30, and 30 or more. */
private fun ahiStatus(ahi: Double): StatusLevel = when {
    // Lower bounds are inclusive: exactly 5.0 lands in the second band, 15.0 in the third and 30.0
    // in the fourth.
    ahi < 5.0 -> StatusLevel("طبیعی", Color(0xFF2E9E5B), Color(0xFFE7F6EE))
    ahi < 15.0 -> StatusLevel("خفیف", Color(0xFF6F8F1A), Color(0xFFF1F7E2))
    ahi < 30.0 -> StatusLevel("متوسط", Color(0xFFB26A00), Color(0xFFFFF5E5))
    else -> StatusLevel("شدید", ErrorContent, ErrorBackground)
}

/** One card per indicator: breathing rate, volumes, pressures, I:E ratio and leak. */
@Composable
internal fun IndicatorsCards(summary: ReportSummary) {
    // Six cards, each with a title, unit, icon and label-value rows. All values are formatted
    // here, so IndicatorCard only lays out strings.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        IndicatorCard(
            title = "تعداد تنفس (RR)",
            unit = "در دقیقه",
            icon = ReportDetailScreenSingletons.breathRateIcon,
            rows = listOf(
                "میانگین" to summary.meanRr.formatNumber(),
                "میانه" to summary.medianRr.formatNumber(),
                "صدک ۹۵" to summary.p95Rr.formatNumber(),
            ),
        )
        IndicatorCard(
            title = "حجم جاری (Vt)",
            unit = "mL",
            icon = ReportDetailScreenSingletons.lungsIcon,
            rows = listOf(
                "میانگین" to summary.meanVt.formatNumber(),
                "میانه" to summary.medianVt.formatNumber(),
                "صدک ۹۵" to summary.p95Vt.formatNumber(),
            ),
        )
        IndicatorCard(
            title = "تهویه دقیقه‌ای (MV)",
            unit = "L/min",
            icon = ReportDetailScreenSingletons.ventilationIcon,
            rows = listOf(
                "میانگین" to summary.meanMv.formatNumber(),
                "میانه" to summary.medianMv.formatNumber(),
                "صدک ۹۵" to summary.p95Mv.formatNumber(),
            ),
        )
        // Pressure puts eight rows in one card under a shared unit.
        IndicatorCard(
            title = "فشار",
            unit = "cmH2O",
            icon = ReportDetailScreenSingletons.pressureIcon,
            rows = listOf(
                "IPAP میانه" to summary.medianIpap.formatNumber(),
                "IPAP صدک ۹۵" to summary.p95Ipap.formatNumber(),
                "EPAP میانه" to summary.medianEpap.formatNumber(),
                "EPAP صدک ۹۵" to summary.p95Epap.formatNumber(),
                "پشتیبانی فشار (PS) میانه" to summary.medianPressureSupport.formatNumber(),
                "فشار میانگین" to summary.pressureMean.formatNumber(),
                "فشار میانه" to summary.pressureMedian.formatNumber(),
                "فشار صدک ۹۵" to summary.pressureP95.formatNumber(),
            ),
        )
        // I:E is a ratio, so it has no unit and shows two decimals: 0.456 shows as 0.46, 0.5 as
        // 0.50 and 1.0 as 1.
        IndicatorCard(
            title = "نسبت دم به بازدم (I:E)",
            unit = null,
            icon = ReportDetailScreenSingletons.clockIcon,
            rows = listOf(
                "میانگین" to summary.meanIeRatio.formatNumber(decimals = 2),
                "میانه" to summary.medianIeRatio.formatNumber(decimals = 2),
                "صدک ۹۵" to summary.p95IeRatio.formatNumber(decimals = 2),
            ),
        )
        IndicatorCard(
            title = "نشت (Leak)",
            unit = "L/min",
            icon = ReportDetailScreenSingletons.ventilationIcon,
            rows = listOf(
                "میانگین" to summary.meanLeak.formatNumber(),
                "میانه" to summary.medianLeak.formatNumber(),
                "صدک ۹۵" to summary.p95Leak.formatNumber(),
            ),
        )
    }
}

@Composable
private fun IndicatorCard(
    title: String,
    unit: String?,
    icon: @Composable (Modifier) -> Unit,
    rows: List<Pair<String, String>>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon lambda gets its size here, so every indicator icon is 24dp.
            icon(Modifier.size(24.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = loginTextMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // Left out when unit is null, as it is for the I:E card.
            unit?.let { Text(text = it, color = loginTextSecondary, fontSize = 12.sp) }
        }
        Spacer(Modifier.height(10.dp))
        // Rows keep the list's order. The label takes the leftover width, so all values line up
        // along one edge.
        rows.forEach { (label, value) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = loginTextSecondary,
                    fontSize = 13.sp,
                )
                // Isolated left to right like the AHI number, so the digits and the decimal point
                // keep their order.
                Text(
                    text = "\u2066$value\u2069",
                    color = loginTextMain,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/* =========================================================
                         CHARTS
   ========================================================= */

@Composable
private fun SignalChartCard(title: String, series: SignalSeries?, color: Color) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = loginTextMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The duration shows whenever the series exists, even one with no points.
            series?.let {
                Text(
                    text = "${it.durationMinutes.formatNumber()} دقیقه",
                    color = loginTextSecondary,
                    fontSize = 12.sp,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // This check is also LineChart's precondition: it calls min() and max(), which throw on an
        // empty list.
        if (series == null || series.points.isEmpty()) {
            Text(text = "داده‌ای برای این نمودار وجود ندارد.", color = loginTextSecondary, fontSize = 13.sp)
        } else {
            LineChart(
                points = series.points,
                color = color,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp),
            )
            Spacer(Modifier.height(12.dp))
            // Stats come from the series itself, not from the plotted points.
            SignalStatsRow(series.stats)
        }
    }
}

/**
 * The points in order from left to right (time runs left to right whatever the layout direction),
 * scaled between their own minimum and maximum; a flat series is drawn across the middle.
 */
@Composable
private fun LineChart(points: List<Float>, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // A 4dp inset at top and bottom keeps the extreme points and the line's rounded stroke
        // inside the canvas.
        val inset = 4.dp.toPx()
        val top = inset
        val height = size.height - 2 * inset
        // Five grid lines, at 0, 1/4, 1/2, 3/4 and the full drawable height; each spans the whole
        // width.
        for (i in 0..4) {
            val y = top + height * i / 4f
            drawLine(ChartGrid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
        }
        // Needs at least one point; SignalChartCard checks for this before calling.
        val minValue = points.min()
        val maxValue = points.max()
        // Points spread evenly across the full width: 5 points on 300px give a step of 75px,
        // placed at x = 0, 75, 150, 225 and 300.
        val stepX = if (points.size > 1) size.width / (points.size - 1) else 0f
        // Maps a value to its y position. Example: min 2, max 10 and value 6 give a fraction of
        // 0.5, drawn halfway down the drawable band.
        fun yOf(value: Float): Float {
            val fraction = if (maxValue > minValue) (value - minValue) / (maxValue - minValue) else 0.5f
            // Uses 1 - fraction because canvas y grows downward, which puts the maximum at the
            // band's top edge and the minimum at its bottom.
            return top + height * (1f - fraction)
        }
        // A path with only a moveTo draws nothing, so a single point is drawn as a dot at the
        // horizontal centre.
        if (points.size == 1) {
            drawCircle(color, radius = 2.dp.toPx(), center = Offset(size.width / 2f, yOf(points[0])))
            return@Canvas
        }
        val path = Path()
        // The first point starts the path at the left edge; each later one adds a straight
        // segment.
        points.forEachIndexed { index, value ->
            if (index == 0) path.moveTo(0f, yOf(value)) else path.lineTo(index * stepX, yOf(value))
        }
        // Stroke only, 1.5dp wide, with round caps and joins so sharp turns in dense signals don't
        // form pointed corners.
        drawPath(
            path,
            color,
            style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

@Composable
private fun SignalStatsRow(stats: SignalStats) {
    // Five equal-width columns in list order, so under Rtl the mean sits at the right edge.
    Row(modifier = Modifier.fillMaxWidth()) {
        listOf(
            "میانگین" to stats.mean,
            "میانه" to stats.median,
            "صدک ۹۵" to stats.p95,
            "کمینه" to stats.min,
            "بیشینه" to stats.max,
        ).forEach { (label, value) ->
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = label, color = loginTextSecondary, fontSize = 11.sp)
                Spacer(Modifier.height(2.dp))
                // Isolated left to right like the other numbers on this screen.
                Text(
                    text = "\u2066${value.formatNumber()}\u2069",
                    color = loginTextMain,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/* =========================================================
                     TEXT AND SHARING
   ========================================================= */

/** "first · last" from the Jalali session dates, or whichever is there; null when neither is. */
private fun ReportSummary.sessionDates(): String? =
    listOfNotNull(firstSessionDate, lastSessionDate).joinToString(" · ").ifEmpty { null }

/**
 * Whole values drop the decimal, so 8.0 becomes "8"; Locale.US keeps the dot and ASCII digits.
 */
private fun Double.formatNumber(decimals: Int = 1): String =
    if (this % 1.0 == 0.0) toLong().toString() else "%.${decimals}f".format(Locale.US, this)

/** The summary as plain Persian text for the share sheet. */
private fun ReportSummary.shareText(title: String): String = buildString {
    // Lines follow the on-screen order, and every value uses formatNumber, so the shared text
    // matches the cards.
    appendLine(title)
    // This line is left out when there are no session dates.
    sessionDates()?.let { appendLine("تاریخ جلسات: $it") }
    // Reuses ahiStatus, so the band label in the text matches the AHI card.
    appendLine("AHI: ${ahi.formatNumber()} رویداد در ساعت (${ahiStatus(ahi).text})")
    appendLine("زمان استفاده: ${validTimeHours.formatNumber()} ساعت")
    appendLine("کل رویدادها: $totalEvents (آپنه $apneaCount، هیپوپنه $hypopneaCount)")
    appendLine("IPAP میانه: ${medianIpap.formatNumber()} cmH2O، صدک ۹۵: ${p95Ipap.formatNumber()} cmH2O")
    appendLine("EPAP میانه: ${medianEpap.formatNumber()} cmH2O، صدک ۹۵: ${p95Epap.formatNumber()} cmH2O")
    appendLine("پشتیبانی فشار میانه: ${medianPressureSupport.formatNumber()} cmH2O")
    appendLine("تعداد تنفس: میانگین ${meanRr.formatNumber()}، میانه ${medianRr.formatNumber()} در دقیقه")
    appendLine("حجم جاری: میانگین ${meanVt.formatNumber()} mL")
    appendLine("تهویه دقیقه‌ای: میانگین ${meanMv.formatNumber()} L/min")
    appendLine("نسبت I:E میانه: ${medianIeRatio.formatNumber(decimals = 2)}")
    // Uses append rather than appendLine, so the text ends without a trailing newline.
    append("نشت: میانه ${medianLeak.formatNumber()}، صدک ۹۵ ${p95Leak.formatNumber()} L/min")
}

/** Hands [text] to Android's share sheet. */
private fun shareReport(context: Context, title: String, text: String) {
    // A plain-text ACTION_SEND with the title as the subject and the report as the body.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // createChooser shows the app picker on every share rather than using a remembered default.
    context.startActivity(Intent.createChooser(send, "اشتراک‌گذاری گزارش"))
}

/* =========================================================
                          ICONS
   ========================================================= */

/** Three dots joined by two lines. */
@Composable
internal fun ShareIcon(tint: Color, modifier: Modifier = Modifier) {
    // Points are fractions of the canvas, so the icon scales with its modifier; the left dot is
    // joined to the two dots on the right.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val stroke = 1.8.dp.toPx()
        val right = Offset(w * 0.76f, h * 0.2f)
        val left = Offset(w * 0.24f, h * 0.5f)
        val bottom = Offset(w * 0.76f, h * 0.8f)
        drawLine(tint, left, right, strokeWidth = stroke, cap = StrokeCap.Round)
        drawLine(tint, left, bottom, strokeWidth = stroke, cap = StrokeCap.Round)
        // The dot radius follows the width alone, so on a non-square canvas the dots are sized by
        // width.
        val radius = w * 0.13f
        drawCircle(tint, radius = radius, center = right)
        drawCircle(tint, radius = radius, center = left)
        drawCircle(tint, radius = radius, center = bottom)
    }
}

@Composable
internal fun ClockIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val stroke = 1.8.dp.toPx()
        // Centred on the canvas by default; a radius of 0.42 of the width leaves room for the
        // stroke.
        drawCircle(tint, radius = w * 0.42f, style = Stroke(width = stroke))
        // One hand points straight up from the centre, and the next one points down and to the
        // right.
        drawLine(tint, Offset(w * 0.5f, h * 0.5f), Offset(w * 0.5f, h * 0.26f), strokeWidth = stroke, cap = StrokeCap.Round)
        drawLine(tint, Offset(w * 0.5f, h * 0.5f), Offset(w * 0.68f, h * 0.62f), strokeWidth = stroke, cap = StrokeCap.Round)
    }
}

/** A pulse line: flat, a sharp peak and trough, flat again. */
@Composable
internal fun BreathRateIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        drawPath(
            Path().apply {
                // The baseline sits at 55% of the height; the peak rises to 18% and the trough
                // drops to 86%.
                moveTo(w * 0.04f, h * 0.55f)
                lineTo(w * 0.3f, h * 0.55f)
                lineTo(w * 0.42f, h * 0.18f)
                lineTo(w * 0.58f, h * 0.86f)
                lineTo(w * 0.7f, h * 0.55f)
                lineTo(w * 0.96f, h * 0.55f)
            },
            tint,
            style = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** Two lines of moving air, each ending in a curl. */
@Composable
internal fun VentilationIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // One Stroke object is shared by both curls.
        val stroke = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        drawPath(
            Path().apply {
                moveTo(w * 0.06f, h * 0.38f)
                lineTo(w * 0.68f, h * 0.38f)
                // The curve bends back to the left and ends above the line, which forms the curl.
                cubicTo(w * 0.92f, h * 0.38f, w * 0.92f, h * 0.08f, w * 0.7f, h * 0.12f)
            },
            tint,
            style = stroke,
        )
        drawPath(
            Path().apply {
                moveTo(w * 0.06f, h * 0.62f)
                // The lower line is shorter and curls downward, ending below it.
                lineTo(w * 0.56f, h * 0.62f)
                cubicTo(w * 0.8f, h * 0.62f, w * 0.8f, h * 0.92f, w * 0.58f, h * 0.88f)
            },
            tint,
            style = stroke,
        )
    }
}

/**
 * Previews take their content from ReportDetailScreenSingletons; this one and the next differ only
 * in which lambda they pass.
 */
@Preview
@Composable
private fun ReportDetailScreenPreview() {
    MyHimeTheme(content = ReportDetailScreenSingletons.reportDetailPreview)
}

@Preview
@Composable
private fun ReportDetailScreenDatesPreview() {
    MyHimeTheme(content = ReportDetailScreenSingletons.reportDetailDatesPreview)
}
