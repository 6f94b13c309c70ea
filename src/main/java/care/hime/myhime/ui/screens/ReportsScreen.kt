/*
 * Renders the Reports tab from one ReportsUiState supplied by the caller, keeping no state of its
 * own beyond the scroll position and whether each file's menu is open. ReportsScreen lays the page
 * out right to left inside the tab scaffold and passes slices of the state to private helpers: the
 * loading bar and error row, UploadCard and UploadPanel for the device upload, and either
 * EmptyState or one FileRow per file. User actions leave only through the callback parameters, and
 * file actions carry the file's id. Small extension functions turn upload steps, upload statuses,
 * analysis states and byte counts into Persian labels and colours, and the icons are drawn by hand
 * on Canvas.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.UploadStatus
import care.hime.myhime.data.UploadedFile
import care.hime.myhime.ui.components.HimeTab
import care.hime.myhime.ui.components.HimeTabScaffold
import care.hime.myhime.ui.reports.FileAnalysis
import care.hime.myhime.ui.reports.ReportsUiState
import care.hime.myhime.ui.reports.UploadProgress
import care.hime.myhime.ui.reports.UploadStep
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginPrimaryLight
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary
import java.util.Locale

/*
 * The fixed composable lambdas of this screen (icons, button labels, previews) live in
 * ReportsScreenSingletons. Every other composable lambda here captures a value.
 */

private val CardBorder = Color(0xFFE8EDF3)
/**
 * Green used for finished upload steps, the upload success message, the Ready status chip and the
 * analysed-file line.
 */
private val SuccessGreen = Color(0xFF2E7D32)
/**
 * Pale red fill shared by the top error row, the upload error box and the Failed status chip.
 */
private val ErrorBackground = Color(0xFFFDEEEE)

/**
 * File-private; data-class equality compares text and both colors.
 */
private data class StatusStyle(val text: String, val content: Color, val background: Color)

/**
 * File-private; declaration order sets each value's ordinal and comparison order.
 */
private enum class StepState { Upcoming, Active, Done, Failed }

/* =========================================================
                     MAIN SCREEN
   ========================================================= */

/**
 * Reports tab: the upload from the BiPAP drive (button and progress panel) and the files uploaded
 * so far, each with its date, size, status and a menu to analyse its sessions or view its report,
 * inside [HimeTabScaffold].
 */
@Composable
fun ReportsScreen(
    state: ReportsUiState,
    onNavigate: (HimeTab) -> Unit,
    onRetry: () -> Unit = {},
    onUpload: () -> Unit = {},
    onDismissUpload: () -> Unit = {},
    onAnalyze: (Int) -> Unit = {},
    onViewReport: (Int) -> Unit = {},
) {
    // The scaffold marks the Reports tab as selected and forwards tab taps unchanged to
    // onNavigate; its innerPadding is applied to the column below.
    HimeTabScaffold(
        selectedTab = HimeTab.Reports,
        onTabSelected = onNavigate,
    ) { innerPadding ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // Modifier order matters: innerPadding comes before verticalScroll, so the scrolling
            // area sits inside the scaffold's bars, while the horizontal padding comes after it
            // and so insets the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // The title bar scrolls with the rest of the column; it is not pinned.
                ReportsTopBar()

                // Loading and error are checked independently, so the indeterminate bar and the
                // error row can both appear at once.
                if (state.isLoading) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(2.dp)),
                        color = loginPrimary,
                        trackColor = CardBorder,
                    )
                }
                // The error row exists only while errorMessage is non-null; its retry button calls
                // onRetry without clearing the message itself.
                state.errorMessage?.let { message ->
                    Spacer(Modifier.height(8.dp))
                    ErrorRow(message = message, onRetry = onRetry)
                }

                Spacer(Modifier.height(12.dp))
                // upload is nullable, so "== true" treats "no upload yet" as not running and
                // leaves the button enabled.
                UploadCard(isRunning = state.upload?.isRunning == true, onUpload = onUpload)

                // The panel stays for as long as state.upload is non-null, including after the
                // upload finishes or fails; its close button only calls onDismissUpload.
                state.upload?.let { upload ->
                    Spacer(Modifier.height(12.dp))
                    UploadPanel(upload = upload, onDismiss = onDismissUpload)
                }

                Spacer(Modifier.height(20.dp))
                // The section heading is drawn even while files is still null, so only the list
                // under it waits for loading.
                Text(
                    text = "فایل\u200cهای بارگذاری\u200cشده",
                    color = loginTextMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(10.dp))

                // null means the list has not been loaded yet; only a loaded empty list shows the
                // empty state.
                val files = state.files
                // A null list falls through both checks and draws nothing under the heading.
                if (files != null && files.isEmpty()) {
                    EmptyState()
                }
                // Files without an entry in state.analysis get null here, which FileRow treats as
                // not yet checked. The rows follow the list's order, each followed by a gap.
                files?.forEach { file ->
                    FileRow(
                        file = file,
                        analysis = state.analysis[file.id],
                        onAnalyze = onAnalyze,
                        onViewReport = onViewReport,
                    )
                    Spacer(Modifier.height(10.dp))
                }

                // Bottom margin so the last row does not end flush against the scaffold's bottom
                // edge.
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/* =========================================================
                         TOP BAR
   ========================================================= */

@Composable
private fun ReportsTopBar() {
    // Fixed 56dp bar with the title centred; nothing else sits in it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
    ) {
        Text(
            text = "گزارش\u200cها",
            modifier = Modifier.align(Alignment.Center),
            color = loginPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/* =========================================================
                          CARDS
   ========================================================= */

@Composable
private fun ErrorRow(message: String, onRetry: () -> Unit) {
    // The message takes all remaining width through weight(1f), so a long message wraps and the
    // retry button keeps its own size at the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(ErrorBackground)
            .padding(start = 14.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The message is shown exactly as given by the state; it is not localised here.
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = loginError,
            fontSize = 12.sp,
        )
        // "تلاش دوباره"
        TextButton(onClick = onRetry, content = ReportsScreenSingletons.retryLabel)
    }
}

/** Explains the upload and starts it; the button is disabled while an upload runs. */
@Composable
private fun UploadCard(isRunning: Boolean, onUpload: () -> Unit) {
    // Always shown, whether or not an upload exists; only the button below reacts to a running
    // upload.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp),
    ) {
        Text(
            text = "بارگذاری داده\u200cهای دستگاه",
            color = loginTextMain,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "کارت SD دستگاه را با رابط OTG به گوشی وصل کنید تا پوشه MBD_BIPAP فشرده و بارگذاری شود.",
            color = loginTextSecondary,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))
        // A Row acting as the button: while running, clickable is disabled and the colours switch
        // to the muted border and text colours, so repeated taps cannot start a second upload from
        // here.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isRunning) CardBorder else loginPrimary)
                .clickable(enabled = !isRunning, onClick = onUpload),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label changes with isRunning alongside the colours.
            Text(
                text = if (isRunning) "در حال بارگذاری…" else "بارگذاری از حافظه USB",
                color = if (isRunning) loginTextMuted else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Persian label under each step circle; because when is an expression over the enum it must cover
 * every step, so adding a step fails to compile until it gets a label.
 */
private val UploadStep.label: String
    get() = when (this) {
        UploadStep.FindDrive -> "یافتن حافظه"
        UploadStep.Zip -> "فشرده\u200cسازی"
        UploadStep.Upload -> "بارگذاری"
    }

/**
 * Steps before the current one are done, the current one is active (or failed once an error is
 * set) and the later ones are upcoming; a finished upload shows every step done.
 */
private fun UploadProgress.stateOf(step: UploadStep): StepState = when {
    // Worked example for step Zip with an error set and done false: FindDrive < Zip gives Done,
    // Zip itself is neither before nor after and has an error so gives Failed, and Upload > Zip
    // gives Upcoming. The comparisons use the enum's declaration order, and done is checked first,
    // so it wins over an error.
    done || step < this.step -> StepState.Done
    // Checked before the error so that a failure marks only the current step, never the later
    // ones.
    step > this.step -> StepState.Upcoming
    error != null -> StepState.Failed
    else -> StepState.Active
}

/**
 * The upload's steps, message and progress. A failed or finished upload shows its error or
 * success and can be closed with "بستن"; a running one cannot.
 */
@Composable
private fun UploadPanel(upload: UploadProgress, onDismiss: () -> Unit) {
    // Card with the header, the step row, the message, a progress bar while running and an error
    // box when one is set, stacked in that order.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "بارگذاری از حافظه USB",
                modifier = Modifier.weight(1f),
                color = loginTextMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // Only a stopped upload, whether finished or failed, can be closed; while it runs
            // there is no close button.
            if (!upload.isRunning) {
                // "بستن"
                TextButton(onClick = onDismiss, content = ReportsScreenSingletons.closeLabel)
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            // Steps appear in declaration order; ordinal + 1 numbers them 1, 2 and 3 for
            // FindDrive, Zip and Upload, and weight(1f) gives each step an equal share of the row.
            UploadStep.entries.forEach { step ->
                StepItem(
                    label = step.label,
                    number = step.ordinal + 1,
                    state = upload.stateOf(step),
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // upload.message is shown in every state; done turns it green and bold.
        Text(
            text = upload.message,
            color = if (upload.done) SuccessGreen else loginTextSecondary,
            fontSize = 13.sp,
            fontWeight = if (upload.done) FontWeight.Bold else FontWeight.Normal,
        )
        // The progress bar is drawn only while running, so a finished or failed upload shows no
        // bar.
        if (upload.isRunning) {
            Spacer(Modifier.height(8.dp))
            val fraction = upload.fraction
            // A known fraction draws a determinate bar with a percentage; null draws the
            // indeterminate bar in the else branch.
            if (fraction != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LinearProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(2.dp)),
                        color = loginPrimary,
                        trackColor = CardBorder,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "\u2066${(fraction * 100).toInt()}%\u2069",
                        color = loginTextSecondary,
                        fontSize = 12.sp,
                    )
                }
            } else {
                // Indeterminate bar: no progress lambda, so it animates without a value.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(2.dp)),
                    color = loginPrimary,
                    trackColor = CardBorder,
                )
            }
        }
        // The error text is shown in a red box under the message whenever it is set, whether or
        // not the upload is still marked running.
        upload.error?.let { error ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = error,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(ErrorBackground)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                color = loginError,
                fontSize = 13.sp,
            )
        }
    }
}

@Composable
private fun StepItem(label: String, number: Int, state: StepState, modifier: Modifier = Modifier) {
    // One colour per state drives the border, the label and, for Done and Failed, the circle's
    // fill.
    val color = when (state) {
        StepState.Upcoming -> loginTextMuted
        StepState.Active -> loginPrimary
        StepState.Done -> SuccessGreen
        StepState.Failed -> loginError
    }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Upcoming and Active circles are white with a coloured ring and number; Done and Failed
        // circles are filled with their colour so the white check or cross stands out.
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(if (state == StepState.Upcoming || state == StepState.Active) Color.White else color)
                .border(2.dp, color, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // else covers Upcoming and Active, which show the step number in the state colour.
            when (state) {
                StepState.Done -> CheckIcon(Color.White, Modifier.size(16.dp))
                StepState.Failed -> CrossIcon(Color.White, Modifier.size(14.dp))
                else -> Text(text = "$number", color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(4.dp))
        // Only the active step's label is bold; the others are medium weight.
        Text(
            text = label,
            color = color,
            fontSize = 12.sp,
            fontWeight = if (state == StepState.Active) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shown only for a loaded, empty file list; a card with the document badge and two lines of text.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(vertical = 28.dp, horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The same badge and shared icon lambda as each FileRow.
        IconBadge(icon = ReportsScreenSingletons.documentIcon)
        Spacer(Modifier.height(12.dp))
        Text(
            text = "هنوز فایلی بارگذاری نشده است.",
            color = loginTextMain,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "داده\u200cهای دستگاه را از حافظه USB بارگذاری کنید تا گزارش آن آماده شود.",
            color = loginTextSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** A light rounded square holding an icon drawn in the given modifier. */
@Composable
private fun IconBadge(icon: @Composable (Modifier) -> Unit) {
    // 44dp rounded square in the light primary tint; the icon lambda gets a 24dp modifier and is
    // centred.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(loginPrimaryLight),
        contentAlignment = Alignment.Center,
    ) {
        icon(Modifier.size(24.dp))
    }
}

/**
 * Each status maps to a label, text colour and fill. Ready reuses SuccessGreen and Failed reuses
 * ErrorBackground, while Processing uses its own amber pair.
 */
private fun UploadStatus.style(): StatusStyle = when (this) {
    UploadStatus.Processing -> StatusStyle("در حال پردازش", Color(0xFFB26A00), Color(0xFFFFF5E5))
    UploadStatus.Ready -> StatusStyle("آماده", SuccessGreen, Color(0xFFE8F5E9))
    UploadStatus.Failed -> StatusStyle("ناموفق", Color(0xFFC62828), ErrorBackground)
}

@Composable
private fun StatusChip(status: UploadStatus) {
    // The chip's rounded corners at 50 percent turn it into a pill whatever the length of the
    // label.
    val style = status.style()
    Text(
        text = style.text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(style.background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = style.content,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * For example 942080 bytes show as "920 کیلوبایت" and 2457600 as "2.3 مگابایت". Locale.US keeps the
 * dot and ASCII digits.
 */
private fun Long.sizeText(): String = when {
    // A negative size also falls into this branch and prints as bytes.
    this < 1024L -> "$this بایت"
    // Integer division truncates: 1535 bytes shows as "1 کیلوبایت" and 1048575 as "1023 کیلوبایت".
    // The megabyte branch below keeps one decimal instead.
    this < 1024L * 1024L -> "${this / 1024L} کیلوبایت"
    else -> "%.1f مگابایت".format(Locale.US, this / (1024.0 * 1024.0))
}

/**
 * Text under a file's size for each analysis state; like the step labels, this when must cover
 * every FileAnalysis value.
 */
private fun FileAnalysis.text(): String = when (this) {
    FileAnalysis.Checking -> "در حال بررسی وضعیت تحلیل…"
    FileAnalysis.NotAnalyzed -> "جلسات این فایل هنوز تحلیل نشده است."
    FileAnalysis.Analyzing -> "در حال تحلیل جلسات…"
    FileAnalysis.Analyzed -> "تحلیل انجام شد؛ گزارش آماده است."
}

/**
 * One uploaded file. The menu offers "تحلیل جلسات" while the file is not analysed and "مشاهده
 * گزارش" once it is; a file without an analysis state (not checked, e.g. a failed upload) shows
 * neither the state line nor the menu.
 */
@Composable
private fun FileRow(
    file: UploadedFile,
    analysis: FileAnalysis?,
    onAnalyze: (Int) -> Unit,
    onViewReport: (Int) -> Unit,
) {
    // Layout: badge, then the text column taking all spare width, then the status chip and the
    // menu button or a gap. The smaller end padding leaves room for the menu button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .homeCard()
            .padding(start = 12.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBadge(icon = ReportsScreenSingletons.documentIcon)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // uploadedOn is shown as given, wrapped in left-to-right isolates so its
            // slash-separated parts keep their order inside the right-to-left layout.
            Text(
                text = "\u2066${file.uploadedOn}\u2069",
                color = loginTextMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = file.sizeBytes.sizeText(),
                color = loginTextSecondary,
                fontSize = 12.sp,
            )
            // No analysis entry means no line at all; any present state adds a line under the
            // size.
            analysis?.let {
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The small spinner marks only the two in-progress states, Checking and
                    // Analyzing.
                    if (it == FileAnalysis.Checking || it == FileAnalysis.Analyzing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(12.dp),
                            color = loginPrimary,
                            strokeWidth = 1.5.dp,
                        )
                        Spacer(Modifier.width(6.dp))
                    }
                    Text(
                        text = it.text(),
                        color = if (it == FileAnalysis.Analyzed) SuccessGreen else loginTextSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The upload status chip is independent of the analysis state and is shown for every file.
        StatusChip(file.status)
        // The menu appears only when there is an action to offer; Checking, Analyzing and null get
        // a 48dp gap in its place instead.
        if (analysis == FileAnalysis.NotAnalyzed || analysis == FileAnalysis.Analyzed) {
            FileMenu(file.id, analysis, onAnalyze, onViewReport)
        } else {
            Spacer(Modifier.size(48.dp))
        }
    }
}

/**
 * The open or closed state is kept per call site with remember, so it lives with the row's
 * position in the composition and is not part of ReportsUiState.
 */
@Composable
private fun FileMenu(
    fileId: Int,
    analysis: FileAnalysis,
    onAnalyze: (Int) -> Unit,
    onViewReport: (Int) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // The Box is the anchor the DropdownMenu opens against.
    Box {
        // The file id in the content description gives each row's button its own accessibility
        // label.
        IconButton(
            onClick = { expanded = true },
            modifier = Modifier.semantics { contentDescription = "گزینه\u200cهای فایل $fileId" },
            // MoreVertIcon
            content = ReportsScreenSingletons.moreMenuIcon,
        )
        // onDismissRequest fires on a tap outside the menu or on back, and only closes it.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The caller only passes NotAnalyzed or Analyzed, so the else branch here means
            // NotAnalyzed. Each item closes the menu before calling its callback with the file id.
            if (analysis == FileAnalysis.Analyzed) {
                DropdownMenuItem(
                    // "مشاهده گزارش"
                    text = ReportsScreenSingletons.viewReportLabel,
                    onClick = {
                        expanded = false
                        onViewReport(fileId)
                    },
                )
            } else {
                DropdownMenuItem(
                    // "تحلیل جلسات"
                    text = ReportsScreenSingletons.analyzeSessionsLabel,
                    onClick = {
                        expanded = false
                        onAnalyze(fileId)
                    },
                )
            }
        }
    }
}

/* =========================================================
                          ICONS
   ========================================================= */

/** A page with a folded corner and three text lines. */
@Composable
internal fun DocumentIcon(color: Color, modifier: Modifier = Modifier) {
    // All coordinates are fractions of the canvas size, so the icon scales with its modifier; at
    // the badge's 24dp the stroke stays 1.8dp, as it is fixed in dp.
    Canvas(modifier) {
        val stroke = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val w = size.width
        val h = size.height
        // Closed outline of the page: from the top left along the top edge to the fold at 60%
        // width, down the diagonal to the right edge at 28% height, then down, across the bottom
        // and back up.
        drawPath(
            Path().apply {
                moveTo(w * 0.22f, h * 0.08f)
                lineTo(w * 0.6f, h * 0.08f)
                lineTo(w * 0.8f, h * 0.28f)
                lineTo(w * 0.8f, h * 0.92f)
                lineTo(w * 0.22f, h * 0.92f)
                close()
            },
            color,
            style = stroke,
        )
        // The open fold mark: down from the corner's start and across to where the diagonal ends,
        // drawing the turned-down corner.
        drawPath(
            Path().apply {
                moveTo(w * 0.6f, h * 0.08f)
                lineTo(w * 0.6f, h * 0.28f)
                lineTo(w * 0.8f, h * 0.28f)
            },
            color,
            style = stroke,
        )
        // Three text lines at 46%, 61% and 76% of the height, each from 34% to 68% of the width,
        // drawn with the outline's stroke width.
        listOf(0.46f, 0.61f, 0.76f).forEach { y ->
            drawLine(
                color,
                Offset(w * 0.34f, h * y),
                Offset(w * 0.68f, h * y),
                strokeWidth = stroke.width,
                cap = StrokeCap.Round,
            )
        }
    }
}

/** Three dots stacked vertically. */
@Composable
internal fun MoreVertIcon(tint: Color, modifier: Modifier = Modifier) {
    // The dot radius is 9% of the shorter side, so at the 20dp used for the menu button each dot
    // is 1.8dp; the dots sit on the centre line at 22%, 50% and 78% of the height.
    Canvas(modifier) {
        val radius = size.minDimension * 0.09f
        listOf(0.22f, 0.5f, 0.78f).forEach { y ->
            drawCircle(tint, radius = radius, center = Offset(size.width * 0.5f, size.height * y))
        }
    }
}

/**
 * Two strokes: down from the left to a low point at 42% width, then up to the top right, with
 * round caps and joins.
 */
@Composable
private fun CheckIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        drawPath(
            Path().apply {
                moveTo(size.width * 0.18f, size.height * 0.52f)
                lineTo(size.width * 0.42f, size.height * 0.74f)
                lineTo(size.width * 0.82f, size.height * 0.28f)
            },
            color,
            style = Stroke(width = 2.2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/**
 * Two diagonals between the 20% and 80% points of each axis, crossing at the centre.
 */
@Composable
private fun CrossIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val stroke = 2.2.dp.toPx()
        drawLine(color, Offset(size.width * 0.2f, size.height * 0.2f), Offset(size.width * 0.8f, size.height * 0.8f), stroke, StrokeCap.Round)
        drawLine(color, Offset(size.width * 0.8f, size.height * 0.2f), Offset(size.width * 0.2f, size.height * 0.8f), stroke, StrokeCap.Round)
    }
}

/* =========================================================
                         PREVIEW
   ========================================================= */

@Preview
@Composable
private fun ReportsScreenPreview() {
    // Each preview draws the full screen through a shared lambda; they differ only in the
    // ReportsUiState passed, with a no-op onNavigate and default upload and file callbacks.
    MyHimeTheme(content = ReportsScreenSingletons.reportsPreview)
}

@Preview
@Composable
private fun ReportsScreenEmptyPreview() {
    MyHimeTheme(content = ReportsScreenSingletons.emptyPreview)
}

@Preview
@Composable
private fun ReportsScreenUploadingPreview() {
    MyHimeTheme(content = ReportsScreenSingletons.uploadingPreview)
}

@Preview
@Composable
private fun ReportsScreenNoDrivePreview() {
    MyHimeTheme(content = ReportsScreenSingletons.noDrivePreview)
}

@Preview
@Composable
private fun ReportsScreenErrorPreview() {
    MyHimeTheme(content = ReportsScreenSingletons.errorPreview)
}

/** Sample uploads for the previews: one per status, two of them checked for analysis. */
internal val SampleFiles: List<UploadedFile> = listOf(
    UploadedFile(id = 4, uploadedOn = "1403/05/19", sizeBytes = 3_145_728, status = UploadStatus.Processing),
    UploadedFile(id = 3, uploadedOn = "1403/05/12", sizeBytes = 2_457_600, status = UploadStatus.Ready),
    UploadedFile(id = 2, uploadedOn = "1403/05/05", sizeBytes = 1_835_008, status = UploadStatus.Ready),
    UploadedFile(id = 1, uploadedOn = "1403/04/28", sizeBytes = 942_080, status = UploadStatus.Failed),
)
