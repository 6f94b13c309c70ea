package care.hime.myhime.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import care.hime.myhime.R
import care.hime.myhime.ui.auth.AuthUiState
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginBorder
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginSurface
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextSecondary

import kotlinx.coroutines.delay

private const val OTP_LENGTH = 6

/** Resend cooldown, in seconds. */
private const val RESEND_SECONDS = 60

/**
 * OTP verification screen.
 *
 * The six boxes accept digits and call [onVerify] as soon as the last box is filled
 * (unless a request is already loading); the button below submits the current code manually.
 *
 * The screen is laid out RTL, while the header row and the OTP boxes run LTR so the
 * digits fill left-to-right. The phone number and the resend countdown are wrapped in
 * U+2066/U+2069 so they keep LTR order inside the Persian text.
 *
 * Status-bar, nav-bar and IME insets are applied to the content; the background image
 * is drawn edge-to-edge behind it.
 */
@Composable
fun OtpVerifyScreen(
    uiState: AuthUiState,
    onVerify: (String) -> Unit,
    onChangeNumber: () -> Unit,
    onResend: () -> Unit = {},
) {
    // Both the entered code and the remaining seconds survive configuration changes. After
    // recreation the countdown resumes from the saved value with a fresh one-second delay.
    var code by rememberSaveable { mutableStateOf("") }
    var secondsLeft by rememberSaveable { mutableIntStateOf(RESEND_SECONDS) }
    // This requester is attached to the BasicTextField through the modifier passed to OtpBoxes.
    val focus = remember { FocusRequester() }

    // Count down once per second, stopping at 0.
    LaunchedEffect(secondsLeft) {
        // The effect is keyed on secondsLeft, so each decrement relaunches it for the next tick.
        // Resetting from 0 back to RESEND_SECONDS changes the key and restarts the count. The
        // guard keeps the value from going below 0.
        if (secondsLeft > 0) {
            delay(1_000L)
            secondsLeft -= 1
        }
    }

    // Focus the code field on first composition so the keyboard opens.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // System back is not intercepted here.
    BackHandler(enabled = false, onBack = onChangeNumber)

    // The background colour shows wherever the image does not cover, for example while the painter
    // loads.
    Box(modifier = Modifier.fillMaxSize().background(loginSurface)) {
        // Background image, edge-to-edge behind the content.
        Image(
            painter = painterResource(R.drawable.otpbackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The insets are applied here, so maxHeight inside is the space left after the status bar,
        // navigation bar and keyboard.
        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .imePadding(),
        ) {
            // The screen follows RTL direction; the header and the digit boxes are LTR islands.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .heightIn(min = maxHeight)
                            .padding(horizontal = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Header laid out LTR so the back button sits at the left edge.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        ) {
                            // Inside the LTR header, CenterStart means the left edge, independent
                            // of the RTL screen.
                            IconButton(onClick = onChangeNumber, modifier = Modifier.align(Alignment.CenterStart)) {
                                BackArrowIcon(color = loginPrimary, modifier = Modifier.size(20.dp))
                            }
                        }
                    }

                    Spacer(Modifier.height(36.dp))
                    Text(
                        text = "تأیید شماره موبایل",
                        color = loginPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(Modifier.height(20.dp))
                    Text(
                        // formatPhone isolates the number with U+2066/U+2069 so it keeps LTR order.
                        text =
                            "کد تأیید ارسال شده به شماره\n" +
                                "${formatPhone(uiState.phoneNumber)} را وارد کنید.",
                        color = loginTextSecondary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp,
                    )

                    Spacer(Modifier.height(40.dp))
                    OtpBoxes(
                        code = code,
                        isError = uiState.errorMessage != null,
                        onCodeChange = { next ->
                            code = next
                            // Auto-submit on the final digit; skip while a request is loading.
                            if (next.length == OTP_LENGTH && !uiState.isLoading) onVerify(next)
                        },
                        modifier = Modifier.widthIn(max = 400.dp).focusRequester(focus),
                    )

                    // The spacer and message exist only while there is an error, so the content
                    // below moves down by their height when one appears.
                    uiState.errorMessage?.let { message ->
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = message,
                            color = loginError,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }

                    Spacer(Modifier.height(28.dp))
                    // This sends the code as currently typed, which may hold fewer than OTP_LENGTH
                    // digits.
                    VerifyButton(
                        isLoading = uiState.isLoading,
                        onClick = { onVerify(code) },
                        modifier = Modifier.widthIn(max = 400.dp),
                    )

                    Spacer(Modifier.height(28.dp))
                    ResendLink(
                        secondsLeft = secondsLeft,
                        onResend = {
                            // Clear the field and restart the cooldown before resending.
                            code = ""
                            secondsLeft = RESEND_SECONDS
                            onResend()
                        },
                    )

                    // The weighted spacer absorbs the leftover height, and the fixed 24 dp after
                    // it keeps a minimum gap above the tagline when there is no leftover.
                    Spacer(Modifier.weight(1f))
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = "هر نفس، شروعی برای زندگی بهتر",
                        color = loginPrimary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Six single-character digit boxes.
 *
 * A single [BasicTextField] owns the focus and the digit cap; its inner field is not
 * drawn, and the six rectangles below are pure rendering of its current value. This
 * keeps the six-cell look while reusing one input (paste, backspace, numeric keypad)
 * instead of wiring six child fields. The whole block runs LTR so digits flow
 * left→right even inside the RTL screen.
 */
@Composable
private fun OtpBoxes(
    code: String,
    isError: Boolean,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // OTP boxes are an LTR island: the six cells fill left-to-right regardless of locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        BasicTextField(
            value = code,
            onValueChange = { raw -> onCodeChange(raw.filter(Char::isDigit).take(OTP_LENGTH)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = modifier,
            decorationBox = {
                // The inner field is not drawn; digits are painted by hand below.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (index in 0 until OTP_LENGTH) {
                        // Highlight the cell being typed; the last cell stands in when full,
                        // and cell 0 when empty.
                        val activeIndex = minOf(code.length, OTP_LENGTH - 1)
                        val focused = index == activeIndex
                        Box(
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .height(60.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(loginSurface)
                                    .border(
                                        width = 1.dp,
                                        color =
                                            when {
                                                // An error outranks focus, so all six borders turn
                                                // red while errorMessage is non-null.
                                                isError -> loginError
                                                focused -> loginPrimary
                                                else -> loginBorder
                                            },
                                        shape = RoundedCornerShape(12.dp),
                                    ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Cells past the end of the code show an empty string.
                            Text(
                                text = code.getOrNull(index)?.toString().orEmpty(),
                                color = loginTextMain,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            },
        )
    }
}

/**
 * Manual primary submit: a fixed-height button with 12 dp rounded corners below the OTP
 * entry. While loading the label swaps for a small spinner and the button is disabled
 * so it can't re-submit.
 */
@Composable
private fun VerifyButton(
    isLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(52.dp)
                .shadow(
                    elevation = 6.dp,
                    shape = RoundedCornerShape(12.dp),
                    ambientColor = loginPrimary,
                    spotColor = loginPrimary,
                ).clip(RoundedCornerShape(12.dp))
                .background(loginPrimary)
                .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label, and the button keeps its fixed 52 dp height either way,
        // so the layout does not shift while loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = "ورود",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Resend link. While [secondsLeft] > 0 it is disabled, dimmed and shows the mm:ss
 * countdown; at 0 it becomes clickable and calls [onResend].
 */
@Composable
private fun ResendLink(
    secondsLeft: Int,
    onResend: () -> Unit,
) {
    // The link is clickable only at exactly 0, which the countdown reaches and then holds.
    val active = secondsLeft == 0
    val label =
        if (active) {
            "ارسال مجدد کد"
        } else {
            // The countdown is wrapped in U+2066/U+2069 so it stays LTR.
            val mm = secondsLeft / 60
            val ss = secondsLeft % 60
            // The minutes and seconds are zero-padded to two digits: 75 becomes "01:15" and 60
            // becomes "01:00".
            String.format("ارسال مجدد کد  \u2066(%02d:%02d)\u2069", mm, ss)
        }
    Text(
        text = label,
        color = if (active) loginPrimary else loginPrimary.copy(alpha = 0.75f),
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
        modifier =
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = active, onClick = onResend)
                .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/** A small left-pointing chevron used as the back affordance. */
@Composable
internal fun BackArrowIcon(
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        val path =
            Path().apply {
                // The points are fractions of the canvas size, so the chevron scales with the
                // modifier. The apex is at 35% width and the arms end at 65%, which makes it point
                // left.
                moveTo(size.width * 0.65f, size.height * 0.20f)
                lineTo(size.width * 0.35f, size.height * 0.50f)
                lineTo(size.width * 0.65f, size.height * 0.80f)
            }
        // The stroke width is converted from dp so it stays the same visual weight at any density.
        drawPath(path = path, color = color, style = Stroke(width = 2.2.dp.toPx(), cap = StrokeCap.Round))
    }
}

/**
 * Re-render the entered phone as an LTR number for the subtitle, isolated with
 * U+2066/U+2069 so it stays left-to-right inside the Persian paragraph. Only digits are
 * kept, an 11-digit number is grouped as `0912 000 0000`, and a missing leading 0 is added.
 */
private fun formatPhone(raw: String): String {
    val digits = raw.filter(Char::isDigit)
    // Input with no digits yields an empty string, without the isolate marks.
    if (digits.isEmpty()) return ""
    // Only a missing leading 0 is added. "9120000000" (10 digits) becomes "09120000000", and the
    // grouping gives "0912 000 0000". Any other length is returned ungrouped.
    val full = if (digits.startsWith("0")) digits else "0$digits"
    val grouped =
        if (full.length == 11) {
            "${full.substring(0, 4)} ${full.substring(4, 7)} ${full.substring(7)}"
        } else {
            full
        }
    return "\u2066$grouped\u2069"
}

@Preview(name = "OTP Entry", showBackground = true, device = "spec:width=400dp,height=900dp,density=2.625")
@Composable
private fun OtpVerifyScreenPreview() {
    MyHimeTheme {
        OtpVerifyScreen(
            uiState =
                AuthUiState(
                    phoneNumber = "09120000000",
                ),
            onVerify = {},
            onChangeNumber = {},
        )
    }
}

@Preview(name = "OTP Loading", showBackground = true, device = "spec:width=400dp,height=900dp,density=2.625")
@Composable
private fun OtpVerifyScreenLoadingPreview() {
    MyHimeTheme {
        OtpVerifyScreen(
            uiState =
                AuthUiState(
                    phoneNumber = "09120000000",
                    isLoading = true,
                ),
            onVerify = {},
            onChangeNumber = {},
        )
    }
}

@Preview(name = "OTP Wrong Code", showBackground = true, device = "spec:width=400dp,height=900dp,density=2.625")
@Composable
private fun OtpVerifyScreenErrorPreview() {
    MyHimeTheme {
        OtpVerifyScreen(
            uiState =
                AuthUiState(
                    phoneNumber = "09120000000",
                    errorMessage = "Please enter a valid 6-digit code.",
                ),
            onVerify = {},
            onChangeNumber = {},
        )
    }
}
