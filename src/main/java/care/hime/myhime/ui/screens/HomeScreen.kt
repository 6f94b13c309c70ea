/*
 * Renders the home dashboard from a single HomeUiState: a greeting, a device card, an AHI
 * half-dial gauge, a row of three stat tiles and an optional severity-coloured notice. Everything
 * under the tab scaffold is laid out right-to-left, and the AHI card switches back to
 * left-to-right so the dial geometry and its labels line up. Each value passes through a small
 * formatter before display: serialText, usageText, displayText and formatNumber. ahiToFraction
 * maps the AHI onto 0..1 for the needle. The icons are Canvas paths whose coordinates are
 * fractions of the canvas size, so they scale to any modifier size. The previews feed SampleState
 * and variants of it through the same HomeScreen entry point.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.R
import care.hime.myhime.data.Ahi
import care.hime.myhime.data.DeviceData
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Notice
import care.hime.myhime.data.NoticeSeverity
import care.hime.myhime.data.PatientSummary
import care.hime.myhime.data.PersonalData
import care.hime.myhime.data.Pressures
import care.hime.myhime.data.Therapy
import care.hime.myhime.data.TherapyMode
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.components.HimeTabScaffold
import care.hime.myhime.ui.home.HomeUiState
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextSecondary
import java.util.Locale
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Fixed device name; it is shared by the card title and the image's content description so the two
 * stay in step.
 */
private const val DEVICE_NAME = "Hime"
/**
 * Shown when the whole parent object (device, summary, AHI) is null. NOT_SET is used instead when
 * the parent exists but one of its fields is null.
 */
private const val MISSING = "—"
private const val NOT_SET = "Not Set"

/**
 * Used both as the card outline in homeCard and as the track colour of the loading bar.
 */
private val CardBorder = Color(0xFFE8EDF3)
private val GaugeGreen = Color(0xFF3CC47C)
private val GaugeLime = Color(0xFFA9CF45)
private val GaugeAmber = Color(0xFFF5A524)
/**
 * The four gauge colours are reused by the band labels in AhiCard, so each label matches the arc
 * it names.
 */
private val GaugeRed = Color(0xFFEF4B4B)

/**
 * Inner band boundaries of the dial. ahiToFraction puts ahi.min before them and ahi.max after
 * them, which yields four bands, one for each of the four arcs drawn by AhiDial.
 */
private val AhiThresholds = listOf(5f, 15f, 30f)

/* =========================================================
                     MAIN SCREEN
   ========================================================= */

/**
 * Home dashboard: device card, AHI gauge, stat tiles and a severity-graded notice, inside
 * [HimeTabScaffold]. The top bar shows 'خانه' with a notifications action.
 */
@Composable
fun HomeScreen(
    uiState: HomeUiState,
    onTabSelected: (HimeTab) -> Unit,
    onRetry: () -> Unit = {},
    onDeviceClick: () -> Unit = {},
    onNotificationsClick: () -> Unit = {},
) {
    // summary may be null. Every tile and the AHI card then fall back to MISSING instead of being
    // hidden.
    val summary = uiState.summary

    HimeTabScaffold(
        selectedTab = HimeTab.Home,
        onTabSelected = onTabSelected,
    ) { innerPadding ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // innerPadding is applied before verticalScroll so the scaffold's bars are never
            // scrolled under. The horizontal padding comes after the scroll, so it insets the
            // content inside the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // The top bar sits inside the scrolling column, so it scrolls away with the
                // content rather than staying pinned.
                HomeTopBar(onNotificationsClick = onNotificationsClick)

                // The bar sits above the content but does not replace it. Whatever data the state
                // already holds is still rendered while loading.
                if (uiState.isLoading) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(2.dp)),
                        color = loginPrimary,
                        trackColor = CardBorder,
                    )
                }
                // Only shown when errorMessage is non-null. It can appear together with the
                // loading bar and with stale content.
                uiState.errorMessage?.let { message ->
                    Spacer(Modifier.height(8.dp))
                    ErrorRow(message = message, onRetry = onRetry)
                }

                Spacer(Modifier.height(8.dp))
                // Falls back to the bare greeting when personal data has not arrived yet.
                Text(
                    text = uiState.personal?.let { "سلام ${it.name} عزیز" } ?: "سلام",
                    color = loginPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "امروز روز خوبی برای تنفس بهتر است.",
                    color = loginTextSecondary,
                    fontSize = 13.sp,
                )

                Spacer(Modifier.height(16.dp))
                // device is passed through as nullable; DeviceCard's text helpers decide between
                // MISSING and NOT_SET.
                DeviceCard(device = uiState.device, onClick = onDeviceClick)

                Spacer(Modifier.height(12.dp))
                AhiCard(ahi = summary?.ahi)

                Spacer(Modifier.height(12.dp))
                // IntrinsicSize.Min, combined with fillMaxHeight on each tile, makes all three
                // tiles as tall as the tallest one. Only the pressure tile has a unit line, so
                // without this the other two would be shorter.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // One modifier is shared by all three tiles. weight(1f) splits the width
                    // equally after the two 10dp gaps are taken out.
                    val statModifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                    // The label shows the therapy mode when known, otherwise a generic caption.
                    // The value comes from displayText, e.g. Range(8, 12) becomes "8–12".
                    StatCard(
                        modifier = statModifier,
                        label = summary?.therapy?.mode?.label ?: "مد درمان",
                        value = summary?.therapy?.pressures?.displayText() ?: MISSING,
                        unit = "cmH2O",
                        icon = { modifier -> PressureIcon(loginPrimary, modifier) },
                    )
                    StatCard(
                        modifier = statModifier,
                        label = "تعداد آپنه",
                        value = summary?.apneaCount?.toString() ?: MISSING,
                        icon = { modifier -> ApneaIcon(loginPrimary, modifier) },
                    )
                    // formatNumber drops a whole-number fraction, so 16f becomes "16/min" while
                    // 16.5f becomes "16.5/min".
                    StatCard(
                        modifier = statModifier,
                        label = "RR",
                        value = summary?.respiratoryRate?.formatNumber()?.let { "$it/min" } ?: MISSING,
                        icon = { modifier -> LungsIcon(loginPrimary, modifier) },
                    )
                }

                // The notice and its spacer are both skipped when the summary or its notice is
                // null, leaving no extra gap.
                summary?.notice?.let { notice ->
                    Spacer(Modifier.height(12.dp))
                    NoticeBox(notice)
                }

                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/* =========================================================
                         TOP BAR
   ========================================================= */

@Composable
private fun HomeTopBar(onNotificationsClick: () -> Unit) {
    // Fixed-height bar with the title centred. The bell is aligned to CenterEnd, which is the left
    // edge under the RTL direction set by HomeScreen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
    ) {
        Text(
            text = "خانه",
            modifier = Modifier.align(Alignment.Center),
            color = loginPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        IconButton(
            onClick = onNotificationsClick,
            modifier = Modifier.align(Alignment.CenterEnd),
        ) {
            BellIcon(color = loginTextMain, modifier = Modifier.size(24.dp))
        }
    }
}

/* =========================================================
                         CARDS
   ========================================================= */

internal fun Modifier.homeCard(): Modifier = this
    .shadow(
        elevation = 3.dp,
        shape = RoundedCornerShape(16.dp),
        clip = false,
        ambientColor = Color(0x14000000),
        spotColor = Color(0x14000000),
    )
    .clip(RoundedCornerShape(16.dp))
    .background(Color.White)
    .border(1.dp, CardBorder, RoundedCornerShape(16.dp))

/**
 * Three cases: a null device gives MISSING, a device without a serial gives NOT_SET, and otherwise
 * the serial itself. The null check on this lets serialNumber be read directly in the later
 * branches.
 */
private fun DeviceData?.serialText(): String = when {
    this == null -> MISSING
    serialNumber == null -> NOT_SET
    else -> serialNumber
}

/**
 * A null device still keeps the hours word after the dash, but a missing usageHours gives NOT_SET
 * alone with no unit. For example, 324 becomes "324 ساعت".
 */
private fun DeviceData?.usageText(): String = when {
    this == null -> "$MISSING ساعت"
    usageHours == null -> NOT_SET
    else -> "$usageHours ساعت"
}

/**
 * homeCard is applied before clickable so the ripple is clipped to the rounded card. The padding
 * comes after clickable so the whole card, padding included, responds to taps.
 */
@Composable
private fun DeviceCard(device: DeviceData?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // As the first child of a Row under RTL, the chevron sits at the start, which is the right
        // edge. The weighted text column fills the middle and the image takes the opposite edge.
        ChevronIcon(color = loginTextMain, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "دستگاه $DEVICE_NAME",
                color = loginTextMain,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // The serial is wrapped in Unicode left-to-right isolate marks, so a Latin serial such
            // as "HM-20458" keeps its character order inside the surrounding right-to-left text.
            Text(
                text = "سریال: \u2066${device.serialText()}\u2069",
                color = loginTextSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = "کارکرد: ${device.usageText()}",
                color = loginTextSecondary,
                fontSize = 13.sp,
            )
        }
        Image(
            painter = painterResource(id = R.drawable.himebipap),
            contentDescription = "دستگاه $DEVICE_NAME",
            modifier = Modifier.size(width = 120.dp, height = 88.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * The card is forced to LTR so BottomStart means left and BottomEnd means right. The green label
 * then sits under the first arc (drawn from the left) and the red label under the last arc (ending
 * on the right).
 */
@Composable
private fun AhiCard(ahi: Ahi?) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp)) {
            // The AHI title uses the primary colour at 20sp, larger than the other card titles at
            // 16sp.
            Text("AHI", color = loginPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(176.dp),
            ) {
                // The three band labels are placed by alignment inside the 176dp box rather than
                // computed from the arc geometry. Moving the dial's padding can therefore separate
                // them from their arcs.
                Text(
                    text = "متوسط",
                    modifier = Modifier.align(Alignment.TopCenter),
                    color = GaugeAmber,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "خوب",
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 34.dp),
                    color = GaugeGreen,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "شدید",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(bottom = 34.dp),
                    color = GaugeRed,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The 40dp side padding leaves room for the bottom-corner labels. The dial fills
                // only the padded inner area, and the value text below overlaps its open lower
                // half.
                AhiDial(
                    ahi = ahi,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 40.dp, top = 22.dp, end = 40.dp, bottom = 26.dp),
                )
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Locale.US keeps Western digits and a dot separator whatever the device
                    // locale, so 12.4f shows as "12.4". A null AHI shows MISSING and, in AhiDial,
                    // no needle.
                    Text(
                        text = ahi?.let { "%.1f".format(Locale.US, it.value) } ?: MISSING,
                        color = loginPrimary,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = "رویداد در ساعت",
                        color = loginTextSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/** Half-dial gauge: four colored arcs and a needle pointing at the AHI value. */
@Composable
private fun AhiDial(ahi: Ahi?, modifier: Modifier = Modifier) {
    // The radius is the smaller of half the width and the full height, minus half the stroke, so
    // the whole semicircle fits. The centre is placed one stroke-half below radius, so the outer
    // edge of the arc touches the top. Example: a 300×128 px canvas with a 20 px stroke gives
    // radius min(150, 128) − 10 = 118 and centre (150, 128).
    Canvas(modifier = modifier) {
        val stroke = 20.dp.toPx()
        val radius = min(size.width / 2f, size.height) - stroke / 2f
        val center = Offset(size.width / 2f, radius + stroke / 2f)
        val topLeft = Offset(center.x - radius, center.y - radius)
        val arcSize = Size(radius * 2f, radius * 2f)
        val colors = listOf(GaugeGreen, GaugeLime, GaugeAmber, GaugeRed)
        // Each colour owns a 45° slot starting at 180° (left) and running clockwise over the top
        // to 360° (right). Inner ends are trimmed by 0.75° each side, leaving 1.5° gaps, while the
        // outer ends stay flush. So arc 0 covers 180–224.25 and arc 1 covers 225.75–269.25.
        colors.forEachIndexed { index, color ->
            drawArc(
                color = color,
                startAngle = 180f + index * 45f + if (index == 0) 0f else 0.75f,
                sweepAngle = 45f - if (index == 0 || index == colors.lastIndex) 0.75f else 1.5f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Butt),
            )
        }
        // The arcs are drawn first so an empty gauge still appears when there is no AHI; only the
        // needle is skipped.
        if (ahi == null) return@Canvas

        // Fraction 0 points left (180°), 0.5 points straight up (270°, since y grows downward) and
        // 1 points right. For example, 0.435 gives about 258°, inside the lime arc.
        val angle = Math.toRadians((180.0 + ahiToFraction(ahi) * 180.0))
        val direction = Offset(cos(angle).toFloat(), sin(angle).toFloat())
        // This unit vector is perpendicular to the needle direction. It spreads the needle's base
        // to either side of its axis.
        val normal = Offset(-direction.y, direction.x)
        // radius − stroke/2 is the inner edge of the coloured band. The tip goes 4dp past it into
        // the band, and the base sits 20dp inside it. The result is a 10dp-wide triangle (twice
        // half) pointing at the band.
        val needleEnd = center + direction * (radius - stroke / 2f + 4.dp.toPx())
        val needleStart = center + direction * (radius - stroke / 2f - 20.dp.toPx())
        val half = 5.dp.toPx()
        val needle = Path().apply {
            moveTo(needleEnd.x, needleEnd.y)
            lineTo(needleStart.x + normal.x * half, needleStart.y + normal.y * half)
            lineTo(needleStart.x - normal.x * half, needleStart.y - normal.y * half)
            close()
        }
        drawPath(path = needle, color = loginTextMain, style = Fill)
    }
}

/**
 * Maps the AHI value onto 0..1, giving each band between thresholds an equal share of the dial;
 * falls back to a linear scale when the bounds are not strictly increasing.
 */
private fun ahiToFraction(ahi: Ahi): Float {
    // Builds the band edges [min, 5, 15, 30, max]. The loop treats each neighbouring pair as one
    // band worth a quarter of the dial.
    val thresholds = listOf(ahi.min) + AhiThresholds + ahi.max
    // Taking max(min, max) as the upper bound keeps the range non-empty, since coerceIn throws
    // when its bounds are reversed. Values outside the range pin the needle to an end.
    val value = ahi.value.coerceIn(ahi.min, max(ahi.min, ahi.max))
    // When the edges are not strictly increasing, e.g. max = 20 giving [0, 5, 15, 30, 20], the
    // mapping becomes linear: value 10 gives 0.5, and max ≤ min gives 0.
    if (thresholds.zipWithNext().any { (start, end) -> end <= start }) {
        return if (ahi.max > ahi.min) (value - ahi.min) / (ahi.max - ahi.min) else 0f
    }

    for (index in 0 until thresholds.lastIndex) {
        val start = thresholds[index]
        val end = thresholds[index + 1]
        // The first band whose end reaches the value is chosen. With [0, 5, 15, 30, 60] and value
        // 12.4, band 1 matches: (1 + 7.4 / 10) / 4 = 0.435. A value exactly at 5 gives 0.25, the
        // boundary between the first two arcs.
        if (value <= end) {
            return (index + (value - start) / (end - start)) / thresholds.lastIndex
        }
    }
    return 1f
}

/**
 * Fixed(10) gives "10", Range(8, 12) gives "8–12", and Tvaps(5, 8, 20) gives "5 / 8–20", with EPAP
 * first and then the IPAP range.
 */
private fun Pressures.displayText(): String = when (this) {
    is Pressures.Fixed -> value.formatNumber()
    is Pressures.Range -> "${min.formatNumber()}–${max.formatNumber()}"
    is Pressures.Tvaps -> "${epap.formatNumber()} / ${ipapMin.formatNumber()}–${ipapMax.formatNumber()}"
}

/**
 * A value with no fractional part prints as an integer (16f gives "16"). Anything else is rounded
 * to one decimal with Locale.US, so 7.96f gives "8.0", not "8".
 */
private fun Float.formatNumber(): String =
    if (this % 1f == 0f) toInt().toString() else "%.1f".format(Locale.US, this)

/**
 * The icon slot receives a 24dp size modifier from the card, so callers choose what to draw while
 * the card fixes its size.
 */
@Composable
internal fun StatCard(
    label: String,
    value: String,
    icon: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
    unit: String? = null,
) {
    Column(
        modifier = modifier
            .homeCard()
            .padding(horizontal = 6.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icon(Modifier.size(24.dp))
        Spacer(Modifier.height(8.dp))
        Text(
            text = label,
            color = loginTextMain,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        // The value is isolated as left-to-right text so strings such as "8–12" or "16/min" are
        // not reordered inside the RTL layout.
        Text(
            text = "\u2066$value\u2069",
            color = loginTextMain,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // The unit line is added only when given. Equal tile heights in the home row come from the
        // parent Row's intrinsic sizing, not from this card.
        unit?.let {
            Text(text = it, color = loginTextSecondary, fontSize = 11.sp)
        }
    }
}

@Composable
private fun NoticeBox(notice: Notice) {
    // The background, border and text/icon colours are all chosen by severity in
    // NoticeSeverity.colors.
    val colors = notice.severity.colors()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.background)
            .border(1.dp, colors.border, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = notice.text,
            modifier = Modifier.weight(1f),
            color = colors.content,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(10.dp))
        // Low severity gets the info glyph; both Moderate and High get the warning triangle.
        if (notice.severity == NoticeSeverity.Low) {
            InfoIcon(color = colors.content, modifier = Modifier.size(24.dp))
        } else {
            WarningIcon(color = colors.content, modifier = Modifier.size(24.dp))
        }
    }
}

@Composable
private fun ErrorRow(message: String, onRetry: () -> Unit) {
    // Borrows the High notice palette but draws no border. The end padding is only 4dp because the
    // retry TextButton brings its own padding.
    val colors = NoticeSeverity.High.colors()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.background)
            .padding(start = 14.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = colors.content,
            fontSize = 12.sp,
        )
        TextButton(onClick = onRetry) {
            Text(text = "تلاش مجدد", color = loginPrimary, fontSize = 12.sp)
        }
    }
}

/* =========================================================
                       NOTICE COLORS
   ========================================================= */

private data class NoticeColors(
    val background: Color,
    val border: Color,
    val content: Color,
)

/**
 * The mapping covers each severity with its own background, border and content colour. Low uses
 * the theme primary for its content colour.
 */
private fun NoticeSeverity.colors(): NoticeColors = when (this) {
    NoticeSeverity.High -> NoticeColors(Color(0xFFFDEEEE), Color(0xFFF6CACA), Color(0xFFC62828))
    NoticeSeverity.Moderate -> NoticeColors(Color(0xFFFFF5E5), Color(0xFFF8DDAE), Color(0xFFB26A00))
    NoticeSeverity.Low -> NoticeColors(Color(0xFFEAF1FB), Color(0xFFC8D9F3), loginPrimary)
}

/* =========================================================
                          ICONS
   ========================================================= */

@Composable
internal fun BellIcon(color: Color, modifier: Modifier = Modifier) {
    // All coordinates are fractions of the canvas width and height, so the bell scales with
    // whatever size the caller passes.
    Canvas(modifier) {
        val stroke = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val w = size.width
        val h = size.height
        // The outline starts at the lower-left rim, climbs a straight side, crosses a cubic dome
        // and comes down the other side. Closing the path draws the bottom edge.
        val bell = Path().apply {
            moveTo(w * 0.16f, h * 0.74f)
            lineTo(w * 0.26f, h * 0.62f)
            lineTo(w * 0.26f, h * 0.44f)
            cubicTo(w * 0.26f, h * 0.2f, w * 0.74f, h * 0.2f, w * 0.74f, h * 0.44f)
            lineTo(w * 0.74f, h * 0.62f)
            lineTo(w * 0.84f, h * 0.74f)
            close()
        }
        drawPath(bell, color, style = stroke)
        // A short stem above the dome, drawn with the same width as the outline.
        drawLine(
            color,
            Offset(w * 0.5f, h * 0.12f),
            Offset(w * 0.5f, h * 0.2f),
            strokeWidth = stroke.width,
            cap = StrokeCap.Round,
        )
        // Sweeping 180° from 0° goes clockwise through 6 o'clock, so this draws the lower half of
        // an ellipse as the clapper under the rim.
        drawArc(
            color,
            startAngle = 0f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(w * 0.4f, h * 0.7f),
            size = Size(w * 0.2f, h * 0.18f),
            style = stroke,
        )
    }
}

@Composable
private fun ChevronIcon(color: Color, modifier: Modifier = Modifier) {
    // An open three-point path with its tip at 0.64 of the width, so it points right. Canvas
    // drawing is not mirrored by the RTL direction.
    Canvas(modifier) {
        drawPath(
            Path().apply {
                moveTo(size.width * 0.38f, size.height * 0.2f)
                lineTo(size.width * 0.64f, size.height * 0.5f)
                lineTo(size.width * 0.38f, size.height * 0.8f)
            },
            color,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

@Composable
internal fun LungsIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val stroke = Stroke(width = 1.7.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val w = size.width
        val h = size.height
        // The trachea is a vertical line from the top to 0.46 of the height; the next two lines
        // branch from its foot to each lung.
        drawLine(color, Offset(w * 0.5f, h * 0.08f), Offset(w * 0.5f, h * 0.46f), strokeWidth = stroke.width, cap = StrokeCap.Round)
        drawLine(color, Offset(w * 0.5f, h * 0.46f), Offset(w * 0.4f, h * 0.56f), strokeWidth = stroke.width, cap = StrokeCap.Round)
        drawLine(color, Offset(w * 0.5f, h * 0.46f), Offset(w * 0.6f, h * 0.56f), strokeWidth = stroke.width, cap = StrokeCap.Round)
        // The two lobes are closed outlines mirrored around x = 0.5: every left x-fraction f
        // appears as 1 − f in the right lobe.
        drawPath(
            Path().apply {
                moveTo(w * 0.4f, h * 0.3f)
                cubicTo(w * 0.2f, h * 0.28f, w * 0.06f, h * 0.7f, w * 0.1f, h * 0.88f)
                cubicTo(w * 0.2f, h * 0.94f, w * 0.38f, h * 0.9f, w * 0.4f, h * 0.8f)
                close()
            },
            color,
            style = stroke,
        )
        drawPath(
            Path().apply {
                moveTo(w * 0.6f, h * 0.3f)
                cubicTo(w * 0.8f, h * 0.28f, w * 0.94f, h * 0.7f, w * 0.9f, h * 0.88f)
                cubicTo(w * 0.8f, h * 0.94f, w * 0.62f, h * 0.9f, w * 0.6f, h * 0.8f)
                close()
            },
            color,
            style = stroke,
        )
    }
}

@Composable
internal fun ApneaIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Three joined cubics form a wave whose swing shrinks towards the right edge.
        drawPath(
            Path().apply {
                moveTo(w * 0.04f, h * 0.62f)
                cubicTo(w * 0.2f, h * 0.62f, w * 0.24f, h * 0.2f, w * 0.38f, h * 0.2f)
                cubicTo(w * 0.52f, h * 0.2f, w * 0.5f, h * 0.8f, w * 0.64f, h * 0.8f)
                cubicTo(w * 0.78f, h * 0.8f, w * 0.8f, h * 0.5f, w * 0.96f, h * 0.5f)
            },
            color,
            style = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}

@Composable
internal fun PressureIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Two cubics form one symmetric S-shaped wave, crossing the vertical middle at both ends
        // and at the centre.
        drawPath(
            Path().apply {
                moveTo(w * 0.04f, h * 0.5f)
                cubicTo(w * 0.2f, h * 0.12f, w * 0.34f, h * 0.12f, w * 0.5f, h * 0.5f)
                cubicTo(w * 0.66f, h * 0.88f, w * 0.8f, h * 0.88f, w * 0.96f, h * 0.5f)
            },
            color,
            style = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}

@Composable
private fun WarningIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // One triangle path is used twice: filled, then stroked with round joins in the same
        // colour, which softens the corners.
        val triangle = Path().apply {
            moveTo(w * 0.5f, h * 0.08f)
            lineTo(w * 0.96f, h * 0.9f)
            lineTo(w * 0.04f, h * 0.9f)
            close()
        }
        drawPath(triangle, color, style = Fill)
        drawPath(
            triangle,
            color,
            style = Stroke(width = 2.dp.toPx(), join = StrokeJoin.Round),
        )
        // The exclamation mark is drawn in white over the fill: a bar followed by a dot below it.
        drawLine(
            Color.White,
            Offset(w * 0.5f, h * 0.38f),
            Offset(w * 0.5f, h * 0.62f),
            strokeWidth = 2.2.dp.toPx(),
            cap = StrokeCap.Round,
        )
        drawCircle(Color.White, radius = 1.4.dp.toPx(), center = Offset(w * 0.5f, h * 0.76f))
    }
}

@Composable
private fun InfoIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // With no center given, drawCircle uses the canvas centre; a radius of 0.46 of the width
        // leaves a small margin.
        drawCircle(color, radius = w * 0.46f)
        drawCircle(Color.White, radius = 1.4.dp.toPx(), center = Offset(w * 0.5f, h * 0.3f))
        drawLine(
            Color.White,
            Offset(w * 0.5f, h * 0.44f),
            Offset(w * 0.5f, h * 0.72f),
            strokeWidth = 2.2.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }
}

/* =========================================================
                         PREVIEW
   ========================================================= */

@Preview
@Composable
private fun HomeScreenPreview() {
    // MyHimeTheme wraps the screen so the preview renders with the app theme; the callbacks not
    // passed keep their empty defaults.
    MyHimeTheme {
        HomeScreen(
            uiState = SampleState,
            onTabSelected = {},
        )
    }
}

@Preview
@Composable
private fun HomeScreenTvapsPreview() {
    // SampleState defines a summary, so the non-null assertion holds here. An AHI of 3.2 maps to
    // (0 + 3.2 / 5) / 4 = 0.16, which places the needle near 209°, inside the green arc.
    val summary = SampleState.summary!!.copy(
        ahi = Ahi(min = 0f, max = 60f, value = 3.2f),
        apneaCount = 6,
        therapy = Therapy(
            mode = TherapyMode.Tvaps,
            pressures = Pressures.Tvaps(epap = 5f, ipapMin = 8f, ipapMax = 20f),
        ),
        notice = Notice(
            text = "وضعیت درمان شما مطلوب است.",
            severity = NoticeSeverity.Low,
        ),
    )
    MyHimeTheme {
        // Only the summary is replaced; personal and device data come from SampleState unchanged.
        val tvapsState = SampleState.copy(summary = summary)
        HomeScreen(uiState = tvapsState, onTabSelected = {})
    }
}

@Preview
@Composable
private fun HomeScreenErrorPreview() {
    MyHimeTheme {
        // Only errorMessage is set, so every other field stays at its HomeUiState default and the
        // error row is shown above whatever those defaults render.
        HomeScreen(
            uiState = HomeUiState(errorMessage = "خطا در بازیابی داده‌ها."),
            onTabSelected = {},
        )
    }
}

/**
 * Shared sample data for the previews. AHI 12.4 on 0..60 gives fraction 0.435, Range(8, 12) shows
 * "8–12", and a respiratory rate of 16 shows "16/min".
 */
internal val SampleState: HomeUiState = HomeUiState(
    personal = PersonalData(name = "علی", gender = Gender.Male),
    device = DeviceData(serialNumber = "HM-20458", usageHours = 324),
    summary = PatientSummary(
        ahi = Ahi(min = 0f, max = 60f, value = 12.4f),
        respiratoryRate = 16f,
        apneaCount = 23,
        therapy = Therapy(
            mode = TherapyMode.Apap,
            pressures = Pressures.Range(min = 8f, max = 12f),
        ),
        notice = Notice(
            text = "هشدار: AHI بالاتر از محدوده طبیعی است.",
            severity = NoticeSeverity.High,
        ),
    ),
)
