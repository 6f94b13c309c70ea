/*
 * Renders the profile form's inputs, from text fields and radio tiles to BMI readouts, date wheels
 * and a doctor list, each drawn from parameters and reporting choices only through callbacks.
 * JalaliDateWheels lays out three Wheel lists over one highlight band and sends every wheel's
 * settled row through its local change function, which clamps the day to the month before calling
 * onDateChange. Each Wheel reports the row nearest its center once scrolling stops, and scrolls
 * itself when the caller passes a different selectedIndex. BmiSummary shows the value and a band
 * chip above BmiRuler, which maps BMI onto the BmiScaleMin to BmiScaleMax span and mirrors it in
 * RTL. DoctorChoiceList filters doctors by the query and draws each as a DoctorOption with a
 * RadioMark.
 */
package care.hime.myhime.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ageInYears
import care.hime.myhime.data.todayGregorian

import care.hime.myhime.ui.theme.loginBorder
import care.hime.myhime.ui.theme.loginDisabledBg
import care.hime.myhime.ui.theme.loginDisabledText
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginPrimaryLight
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary

import java.util.Locale

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// Form widgets shared by the profile screens: inputs, choice tiles,
// the snap-to-center picker wheels, doctor options, BMI readouts,
// and small Compose-only helpers.

/** Lower end of the BMI ruler scale. */
const val BmiScaleMin = 15.0

/** Upper end of the BMI ruler scale. */
const val BmiScaleMax = 40.0

/** Number of rows visible in a [Wheel]. */
const val WheelVisibleItems = 5

/** Stroke for the unselected doctor options. */
private val FieldBorder = Color(0xFFE8EDF3)

/** Accepted height range in centimetres. */
val HeightRange = 50..250

/** Accepted weight range in kilograms. */
val WeightRange: ClosedFloatingPointRange<Double> = 20.0..300.0

/** Height of a single [Wheel] row. */
val WheelItemHeight = 44.dp

/** Initial birth date shown in the date wheels (Jalali). */
val DefaultBirthDate = CalendarDate(1370, 1, 1)

/** Persian label for a gender; null for [Gender.Unknown]. */
fun Gender.label(): String? = when (this) {
    Gender.Male -> "مرد"
    Gender.Female -> "زن"
    Gender.Unknown -> null
}

/** BMI value, its band chip and the ruler; a hint while no BMI is known. */
@Composable
fun BmiSummary(bmi: Double?) {
    // A missing BMI shows only the hint and returns early, so no band is looked up and no ruler is
    // drawn.
    if (bmi == null) {
        Text(
            "با ثبت قد و وزن، شاخص توده\u200cی بدنی (BMI) شما اینجا نمایش داده می\u200cشود.",
            color = loginTextSecondary,
            fontSize = 12.5.sp,
            lineHeight = 20.sp,
        )
        return
    }
    // BmiRuler looks up the band again from the same value, so the chip color here matches the
    // segment highlighted on the ruler.
    val band = BmiBand.of(bmi)
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("BMI", color = loginTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            // Locale.US keeps a period as the decimal mark and ASCII digits whatever the device
            // locale, so 22.46 shows as "22.5".
            Text(
                String.format(Locale.US, "%.1f", bmi),
                color = loginTextMain,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // The weighted spacer takes all spare width, pushing the chip to the row's end edge,
            // which is the left side in RTL.
            Spacer(Modifier.weight(1f))
            Text(
                band.label,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(band.color.copy(alpha = 0.12f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = band.color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(12.dp))
        // The 40dp height leaves room for the 8dp bar starting 8dp down and for the boundary
        // labels drawn 6dp below it.
        BmiRuler(bmi, Modifier.fillMaxWidth().height(40.dp))
    }
}

/** Segmented BMI scale with band boundaries and a marker at [bmi]. */
@Composable
fun BmiRuler(bmi: Double, modifier: Modifier = Modifier) {
    val measurer = rememberTextMeasurer()
    val labelStyle = TextStyle(color = loginTextMuted, fontSize = 10.sp)
    val band = BmiBand.of(bmi)
    Canvas(modifier) {
        val rtl = layoutDirection == LayoutDirection.Rtl

        // Horizontal position of a BMI value, mirrored in RTL.
        fun xOf(value: Double): Float {
            // The value is normalized to 0..1 and clamped, so BMI 27.5 gives t = (27.5 - 15) / 25
            // = 0.5, the middle, while 45 clamps to 1, the right end in LTR and the left end in
            // RTL.
            val t = ((value - BmiScaleMin) / (BmiScaleMax - BmiScaleMin)).coerceIn(0.0, 1.0).toFloat()
            return if (rtl) size.width * (1f - t) else size.width * t
        }

        val barTop = 8.dp.toPx()
        val barHeight = 8.dp.toPx()
        val gap = 3.dp.toPx()
        // Segments are drawn in the order of BmiBand.entries, each starting where the previous
        // one's upper bound ended.
        var lower = BmiScaleMin
        for (b in BmiBand.entries) {
            val x0 = xOf(lower)
            val x1 = xOf(b.upper)
            // min/max keep left below right when RTL mirrors x0 and x1, so in RTL the left end is
            // the band's upper bound. Interior boundaries lose half the gap on each side, giving a
            // 3dp split; the outer ends stay flush with the scale.
            val leftIsScaleEnd = if (rtl) b.upper == BmiScaleMax else lower == BmiScaleMin
            val rightIsScaleEnd = if (rtl) lower == BmiScaleMin else b.upper == BmiScaleMax
            // Worked case, LTR on a 300px canvas: a band from 18.5 to 25 maps to x0 = 42 and x1 =
            // 120, and as an interior band it is inset by half the gap at both ends.
            val left = min(x0, x1) + (if (leftIsScaleEnd) 0f else gap / 2f)
            val right = max(x0, x1) - (if (rightIsScaleEnd) 0f else gap / 2f)
            // Only the band containing bmi is drawn at full color; every other segment is drawn at
            // 25% alpha.
            drawRoundRect(
                color = if (b == band) b.color else b.color.copy(alpha = 0.25f),
                topLeft = Offset(left, barTop),
                size = Size(right - left, barHeight),
                cornerRadius = CornerRadius(barHeight / 2f, barHeight / 2f),
            )
            // A label is drawn only where a band ends below BmiScaleMax, so the scale's two outer
            // ends stay unlabeled.
            if (b.upper < BmiScaleMax) {
                // formatKg drops a zero fraction, so a boundary of 25.0 reads "25" and 18.5 reads
                // "18.5". Half the label's width is then subtracted so the text is centered on the
                // boundary.
                val layout = measurer.measure(b.upper.formatKg(), labelStyle)
                drawText(
                    layout,
                    topLeft = Offset(
                        xOf(b.upper) - layout.size.width / 2f,
                        barTop + barHeight + 6.dp.toPx(),
                    ),
                )
            }
            lower = b.upper
        }
        // The marker goes through xOf, so it is clamped and mirrored exactly like the segments and
        // sits vertically centered on the bar.
        val marker = Offset(xOf(bmi), barTop + barHeight / 2f)
        // Draw order matters: the white disc hides the bar under the marker, the ring is stroked
        // over it, and the band-colored dot goes on top.
        drawCircle(Color.White, radius = 8.dp.toPx(), center = marker)
        drawCircle(
            loginTextMain,
            radius = 8.dp.toPx(),
            center = marker,
            style = Stroke(width = 2.5.dp.toPx()),
        )
        drawCircle(band.color, radius = 3.dp.toPx(), center = marker)
    }
}

/** Full-width primary action; shows a spinner instead of the text while loading. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    // The disabled colors apply only when enabled is false. A disabled button that is loading
    // keeps loginPrimary behind the spinner instead of turning grey.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = loginPrimary,
            contentColor = Color.White,
            disabledContainerColor = if (isLoading) loginPrimary else loginDisabledBg,
            disabledContentColor = loginDisabledText,
        ),
    ) {
        // The fixed 52dp height keeps the button the same size when the 20dp spinner replaces the
        // label.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Outlined text field, themed in the wizard's palette. */
@Composable
fun HimeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    suffix: String? = null,
    supportingText: String? = null,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // A null suffix or supportingText is passed on as a null slot, so the field reserves no space
    // for it. fillMaxWidth is applied after the caller's modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier.fillMaxWidth(),
        suffix = suffix?.let { { Text(it, color = loginTextSecondary) } },
        supportingText = supportingText?.let { { Text(it) } },
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = loginTextMain,
            unfocusedTextColor = loginTextMain,
            cursorColor = loginPrimary,
            focusedBorderColor = loginPrimary,
            unfocusedBorderColor = loginBorder,
            focusedLabelColor = loginPrimary,
        ),
    )
}

/** Radio-style choice tile. */
@Composable
fun ChoiceTile(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before background, border and clickable makes the fill and the ripple follow the
    // rounded shape. Padding comes after clickable, so the padded area also responds to taps.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) loginPrimaryLight else Color.White)
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) loginPrimary else loginBorder,
                shape = RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile's selected state is shown twice, by the radio mark and by the text and border
        // styling.
        RadioMark(selected)
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            color = if (selected) loginPrimary else loginTextMain,
            fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * A snap-to-center picker wheel.
 *
 * The selection is whatever item scrolls to the viewport center. The
 * snap fling lands items flush on the highlight band.
 */
@Composable
fun Wheel(
    items: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // coerceIn on an empty range throws, so items must not be empty. Because of the content
    // padding below, the first visible item at offset zero sits in the center row.
    val state = rememberLazyListState(
        initialFirstVisibleItemIndex = selectedIndex.coerceIn(items.indices),
    )
    // Center snapping makes every fling stop with one item exactly on the center line, where
    // centeredIndex measures it.
    val flingBehavior = rememberSnapFlingBehavior(
        lazyListState = state,
        snapPosition = SnapPosition.Center,
    )

    // The item currently under the center line.
    val centeredIndex by remember {
        // derivedStateOf notifies readers only when the resulting index changes, so rows recompose
        // per index change and not on every scroll pixel.
        derivedStateOf {
            val info = state.layoutInfo
            // Item offsets and the viewport bounds share one coordinate space, so this midpoint is
            // the center line even with the content padding. The nearest item center to it wins;
            // with no visible items (before the first layout) it is -1, which is never reported.
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
            // Worked case at one pixel per dp: the viewport is 0..220 with center 110. With 88 of
            // top padding, item 0 at offset 88 and size 44 has its center at 110, distance 0, so
            // it wins.
            info.visibleItemsInfo.minByOrNull {
                abs(it.offset + it.size / 2 - center)
            }?.index ?: -1
        }
    }

    // Report the centered item once the fling settles.
    val latestOnSelected by rememberUpdatedState(onSelected)
    // These updated-state holders let the long-lived effect below, keyed only on state, use the
    // current callback and list size without restarting.
    val latestSize by rememberUpdatedState(items.size)
    LaunchedEffect(state) {
        // The flow emits whenever the scrolling flag or the centered index changes. The first
        // layout, a programmatic scroll and a shrinking list can therefore also report an index,
        // not only a settled fling.
        snapshotFlow { state.isScrollInProgress to centeredIndex }
            .collect { (scrolling, index) ->
                if (!scrolling && index in 0 until latestSize) {
                    // Callers get repeat reports of the same index, for example right after the
                    // first layout. JalaliDateWheels drops them when the date is unchanged.
                    latestOnSelected(index)
                }
            }
    }

    // Follow external changes (date auto-clamp, programmatic set).
    LaunchedEffect(selectedIndex, items.size) {
        // The scroll is skipped while the user is dragging so the wheel does not fight the
        // gesture. Scrolling to an index puts that item in the center row because of the content
        // padding.
        if (!state.isScrollInProgress && centeredIndex != selectedIndex) {
            state.scrollToItem(selectedIndex.coerceIn(items.indices))
        }
    }

    // Five 44dp rows give a 220dp column. Padding of two rows (5 / 2 in integer math) above and
    // below lets the first and last items reach the center.
    LazyColumn(
        modifier = modifier.height(WheelItemHeight * WheelVisibleItems),
        state = state,
        contentPadding = PaddingValues(vertical = WheelItemHeight * (WheelVisibleItems / 2)),
        horizontalAlignment = Alignment.CenterHorizontally,
        flingBehavior = flingBehavior,
    ) {
        // Only the text marks the centered row. The band behind it belongs to the caller, as in
        // JalaliDateWheels.
        itemsIndexed(items) { index, label ->
            val centered = index == centeredIndex
            Box(
                modifier = Modifier.fillMaxWidth().height(WheelItemHeight),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (centered) loginPrimary else loginTextMuted,
                    fontSize = 15.sp,
                    fontWeight = if (centered) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/** A radio-style list row: doctor name + profession. */
@Composable
fun DoctorOption(
    name: String,
    profession: String?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The unselected border uses FieldBorder, a lighter stroke than the loginBorder that
    // ChoiceTile uses.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) loginPrimaryLight else Color.White)
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) loginPrimary else FieldBorder,
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioMark(selected)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(name, color = loginTextMain, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            // A null profession leaves a single-line row, as in the "none" entry of
            // DoctorChoiceList.
            if (profession != null) {
                Text(profession, color = loginTextSecondary, fontSize = 12.5.sp)
            }
        }
    }
}

/** Whole numbers without decimals, others with one decimal place. */
fun Double.formatKg(): String =
    if (this % 1.0 == 0.0) toInt().toString() else String.format(Locale.US, "%.1f", this)

/** Replaces Persian and Arabic-Indic digits with ASCII digits. */
fun String.toLatinDigits(): String = map { c ->
    when (c) {
        in '\u06F0'..'\u06F9' -> c - ('\u06F0' - '0')
        in '\u0660'..'\u0669' -> c - ('\u0660' - '0')
        else -> c
    }
}.joinToString("")

/** A small radio circle mark. */
@Composable
fun RadioMark(selected: Boolean) {
    // The ring's radius is inset by 1dp, so the 2dp stroke, centered on the path, spans 8 to 10dp
    // and stays inside the 20dp canvas.
    Canvas(Modifier.size(20.dp)) {
        val color = if (selected) loginPrimary else loginTextMuted
        drawCircle(
            color = color,
            radius = size.minDimension / 2f - 1.dp.toPx(),
            style = Stroke(width = 2.dp.toPx()),
        )
        if (selected) {
            // The filled dot has a quarter of the canvas size as its radius, 5dp, leaving a gap
            // inside the ring.
            drawCircle(color, radius = size.minDimension / 4f)
        }
    }
}

/** Decorative person silhouette (head + shoulders). */
@Composable
fun PersonGlyph(color: Color, modifier: Modifier = Modifier) {
    // All coordinates are fractions of the canvas, so the glyph scales with whatever size the
    // modifier gives it.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Round caps soften the open ends of the shoulder arc.
        val stroke = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
        // Head
        drawCircle(
            color,
            radius = w * 0.18f,
            center = Offset(w * 0.5f, h * 0.30f),
            style = stroke,
        )
        // Shoulders
        drawArc(
            color = color,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(w * 0.16f, h * 0.60f),
            size = Size(w * 0.68f, h * 0.56f),
            style = stroke,
        )
    }
}

/** True when [a] is strictly later than [b]. */
fun isAfter(a: CalendarDate, b: CalendarDate): Boolean =
    compareValuesBy(a, b, { it.year }, { it.month }, { it.day }) > 0

/** Day / month / year wheels for a Jalali date, with a highlight band behind the center row. */
@Composable
fun JalaliDateWheels(
    date: CalendarDate,
    onDateChange: (CalendarDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember computes these once per composition, so the year list stays fixed for as long as
    // the wheels are shown, from 110 years back up to the current Jalali year.
    val currentYear = remember { Jalali.fromGregorian(todayGregorian()).year }
    val years = remember { (currentYear - 110..currentYear).toList() }
    // Read from the incoming date on every recomposition, so a new month or year changes how many
    // rows the day wheel has.
    val monthLength = Jalali.monthLength(date.year, date.month)
    // change reads latestDate so a wheel callback combines its one field with the current values
    // of the other two.
    val latestDate by rememberUpdatedState(date)

    // Emits a new date with the day clamped to the month's length.
    fun change(
        year: Int = latestDate.year,
        month: Int = latestDate.month,
        day: Int = latestDate.day,
    ) {
        // Switching month or year clamps the day: if the new month has 30 days, day 31 becomes 30.
        val next = CalendarDate(year, month, day.coerceAtMost(Jalali.monthLength(year, month)))
        // Equal dates are dropped because each wheel reports its centered row again when it
        // settles, including on first layout.
        if (next != latestDate) {
            onDateChange(next)
        }
    }

    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // This one-row band is centered by the outer Box and drawn before the Row, so it sits
        // behind every wheel's center row.
        Box(
            Modifier
                .fillMaxWidth()
                .height(WheelItemHeight)
                .clip(RoundedCornerShape(12.dp))
                .background(loginPrimaryLight),
        )
        Row(Modifier.fillMaxWidth()) {
            // Day wheel row i stands for day i + 1. After a clamp the parent's new date shrinks
            // this list, and the Wheel's selectedIndex effect scrolls to the clamped day.
            Wheel(
                items = (1..monthLength).map { it.toString() },
                selectedIndex = date.day - 1,
                onSelected = { change(day = it + 1) },
                modifier = Modifier.weight(0.8f),
            )
            Wheel(
                items = Jalali.monthNames,
                selectedIndex = date.month - 1,
                onSelected = { change(month = it + 1) },
                modifier = Modifier.weight(1.3f),
            )
            // With current year Y the list starts at Y - 110, so a birth year of Y - 30 maps to
            // index 80. Out-of-range years are pinned to the first or last row.
            Wheel(
                items = years.map { it.toString() },
                selectedIndex = (date.year - years.first()).coerceIn(years.indices),
                onSelected = { change(year = years[it]) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** The age for the picked birth date, or an error when it lies in the future. */
@Composable
fun BirthDateNote(
    picked: CalendarDate,
    today: CalendarDate,
    modifier: Modifier = Modifier,
) {
    // The future check runs first, so no age is computed for a date after today.
    val future = isAfter(picked, today)
    Text(
        text = if (future) {
            "تاریخ تولد نمی\u200cتواند بعد از امروز باشد."
        } else {
            "${ageInYears(picked, today)} ساله"
        },
        modifier = modifier.fillMaxWidth(),
        color = if (future) loginError else loginTextSecondary,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Doctors filtered by [query] (name or profession). With a [noneLabel]
 * and an empty query, a "none" option comes first.
 */
@Composable
fun DoctorChoiceList(
    doctors: List<Doctor>,
    query: String,
    selectedId: Int?,
    onSelect: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    noneLabel: String? = null,
) {
    // Trimming makes a query of only spaces count as empty, which shows every doctor and the
    // "none" row.
    val q = query.trim()
    val filtered = if (q.isEmpty()) {
        doctors
    } else {
        // Matching is a case-insensitive substring test on name or profession. A null profession
        // never matches.
        doctors.filter {
            it.name.contains(q, ignoreCase = true) ||
                it.profession?.contains(q, ignoreCase = true) == true
        }
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "none" row shows only while no search is active, so a search lists doctors only.
        if (noneLabel != null && q.isEmpty()) {
            item(key = "none") {
                DoctorOption(
                    name = noneLabel,
                    profession = null,
                    selected = selectedId == null,
                    onClick = { onSelect(null) },
                )
            }
        }
        // Items are keyed by doctor id, and LazyColumn requires keys to be unique. The string keys
        // "none" and "empty" cannot clash with these Int ids.
        items(filtered, key = { it.id }) { doctor ->
            DoctorOption(
                name = doctor.name,
                profession = doctor.profession,
                selected = doctor.id == selectedId,
                onClick = { onSelect(doctor.id) },
            )
        }
        // The message also appears when the doctor list itself is empty with no query. With a
        // noneLabel it then appears below the "none" row.
        if (filtered.isEmpty()) {
            item(key = "empty") {
                Text(
                    "پزشکی یافت نشد.",
                    modifier = Modifier.fillMaxWidth(),
                    color = loginTextSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
