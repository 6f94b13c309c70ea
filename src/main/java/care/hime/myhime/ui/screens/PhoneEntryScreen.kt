/*
 * Renders the phone-number step of sign-in as a right-to-left screen. The typed number and a
 * submitted flag live in local state, and the number goes to onSendOtp only when it holds at least
 * ten digits. Loading and server errors come in through AuthUiState and are only displayed, and a
 * server error message takes precedence over the local validation message. PhoneField filters
 * input and lays out its own left-to-right +98 row, and PrimaryCta triggers submission while
 * ignoring taps during loading. PhoneIcon and ErrorIcon draw small glyphs on a Canvas, and three
 * previews render the idle, loading and error states.
 */
package care.hime.myhime.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import care.hime.myhime.R
import care.hime.myhime.ui.auth.AuthUiState
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginBorder
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginHeadline
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginSurface
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary

/**
 * Phone-number entry screen: logo, tagline and phone form over a
 * full-bleed background image.
 */
@Composable
fun PhoneEntryScreen(
    uiState: AuthUiState,
    onSendOtp: (phone: String) -> Unit,
) {
    // Kept with remember, so it lasts across recompositions. It may contain spaces, and it is
    // passed to onSendOtp exactly as stored here, spaces included.
    var phone by remember { mutableStateOf("") }
    // Becomes true on the first button tap and is never reset. After one attempt the invalid
    // message tracks every edit live: deleting down to 9 digits shows it again without another
    // tap.
    var submitted by remember { mutableStateOf(false) }

    // Only digits count, so formatting spaces are ignored. "912 345 6789" is 12 characters but 10
    // digits, which passes the check on the next line. The +98 prefix is drawn separately and is
    // not part of phone.
    val digitCount = phone.count { it.isDigit() }
    val valid = digitCount >= 10
    val showInvalid = submitted && !valid
    // The server message wins over local validation. The local message appears only after a submit
    // attempt with fewer than ten digits, so an empty field shows no error until the button is
    // pressed.
    val errorText = when {
        uiState.errorMessage != null -> uiState.errorMessage
        showInvalid -> "شماره موبایل واردشده معتبر نیست."
        else -> null
    }

    // Right-to-left regardless of locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Layers the background image under the scrollable content; the Image is declared first,
        // so it is drawn beneath.
        Box(modifier = Modifier.fillMaxSize()) {
        // Full-bleed background image.
        Image(
            painter = painterResource(R.drawable.loginpagebackground),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        // Keyboard and navigation-bar padding is applied here, so maxHeight inside this scope is
        // the height still visible. The column below uses it as its minimum height.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding(),
        ) {
            // heightIn(min = maxHeight) makes the column at least fill the visible area.
            // verticalScroll lets it grow past that when the keyboard leaves too little room,
            // keeping the form and button reachable by scrolling.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Takes the free height so the content sits at the bottom.
                Spacer(modifier = Modifier.weight(1f))

                // Brand
                Image(
                    painter = painterResource(R.drawable.himelogo1),
                    contentDescription = "Himé",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.width(220.dp),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "هر نفس مهم است",
                    textAlign = TextAlign.Center,
                    color = loginHeadline,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(28.dp))

                // Auth form card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .widthIn(max = 400.dp)
                        .padding(horizontal = 20.dp)
                        .shadow(8.dp, RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp))
                        .background(loginSurface)
                        .padding(16.dp),
                ) {
                    Text(
                        text = "شماره موبایل",
                        color = loginTextSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // The field reports only filtered text, and the screen owns the value and
                    // stores it back, so what is displayed is always the last filtered value.
                    // isError is true for either error source.
                    PhoneField(
                        value = phone,
                        onValueChange = { phone = it },
                        isError = errorText != null,
                        focusColor = loginPrimary,
                    )

                    // Animates the message row in and out. The errorText ?: "" below keeps the
                    // Text valid while the exit animation still composes this row after errorText
                    // has turned null.
                    AnimatedVisibility(visible = errorText != null) {
                        Row(
                            modifier = Modifier.padding(top = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ErrorIcon(
                                color = loginError,
                                modifier = Modifier.size(14.dp),
                            )
                            Spacer(modifier = Modifier.size(4.dp))
                            Text(
                                text = errorText ?: "",
                                color = loginError,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Marks the form as submitted before checking, so a failed tap still reveals
                    // the invalid message. onSendOtp runs only when valid, and the button itself
                    // ignores taps while uiState.isLoading is true.
                    PrimaryCta(
                        isLoading = uiState.isLoading,
                        onClick = {
                            submitted = true
                            if (valid) onSendOtp(phone)
                        },
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                LegalText()
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
        } // Box backdrop + content
    }
}

/** Outlined +98 phone field: icon · divider · LTR digits. */
@Composable
private fun PhoneField(
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean,
    focusColor: Color,
) {
    var focused by remember { mutableStateOf(false) }
    // Error outranks focus, so a focused field with an error keeps the error border. The icon
    // below still switches to focusColor, because its color checks only focus.
    val borderColor = when {
        isError -> loginError
        focused -> focusColor
        else -> loginBorder
    }
    // Focus or an error thickens the border from 1dp to 1.5dp.
    val borderWidth = if (focused || isError) 1.5.dp else 1.dp

    // Forced left-to-right inside the right-to-left screen, so the icon, +98 prefix, divider and
    // digits run from the left in phone-number order.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(loginSurface)
                .border(borderWidth, borderColor, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PhoneIcon(
                color = if (focused) focusColor else loginTextSecondary,
                modifier = Modifier.size(18.dp),
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "+98",
                color = loginTextMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.width(10.dp))
            // Thin vertical divider between the prefix and the digits.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(20.dp)
                    .background(loginBorder),
            )
            Spacer(modifier = Modifier.width(10.dp))
            Box(modifier = Modifier.fillMaxWidth()) {
                // The placeholder sits in the same Box beneath the text field and shows only while
                // value is empty, so it disappears with the first accepted character.
                if (value.isEmpty()) {
                    Text(
                        text = "912 345 6789",
                        color = loginTextMuted,
                        fontSize = 15.sp,
                    )
                }
                // Input is cleaned before it reaches the caller. Every character other than a
                // digit or space is dropped, and the result is cut to 14 characters, spaces
                // included, so pasting "0912-345-6789" yields "09123456789". Focus events set the
                // focused flag that drives the border and icon colors.
                BasicTextField(
                    value = value,
                    onValueChange = { new ->
                        // Digits with optional formatting spaces only.
                        val filtered = new.filter { it.isDigit() || it == ' ' }
                        onValueChange(filtered.take(14))
                    },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = loginTextMain,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    cursorBrush = SolidColor(focusColor),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusEvent { focused = it.isFocused },
                )
            }
        }
    }
}

@Composable
private fun PrimaryCta(
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    // Passed with indication = null, so taps show no ripple. Remembered so the same source is
    // reused across recompositions.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(loginPrimary)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = !isLoading,
                onClick = onClick,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While loading, the label is replaced by a 20dp spinner inside the fixed 50dp row, so the
        // button keeps its size.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = "دریافت کد تأیید",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun LegalText() {
    val annotated = buildAnnotatedString {
        append("با ورود، شما با ")
        withStyle(
            SpanStyle(
                color = loginPrimary,
                fontWeight = FontWeight.Medium,
            ),
        ) { append("شرایط استفاده") }
        append(" موافقت می\u200cکنید.")
    }
    Text(
        text = annotated,
        style = TextStyle(
            color = loginTextSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
    )
}

/** Outlined handset icon. */
@Composable
private fun PhoneIcon(color: Color, modifier: Modifier = Modifier) {
    // Every coordinate is a fraction of the canvas width or height, so the outline scales with the
    // modifier size. At the 18dp used by PhoneField, the stroke is 1.8dp wide. The path runs along
    // the top edge, in through a notch, out to the bottom-right end, and then along a long curve
    // back to its start before close().
    Canvas(modifier = modifier) {
        val strokeW = size.minDimension * 0.10f
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(w * 0.15f, h * 0.05f)
            lineTo(w * 0.35f, h * 0.05f)
            lineTo(w * 0.45f, h * 0.30f)
            lineTo(w * 0.30f, h * 0.40f)
            quadraticTo(w * 0.40f, h * 0.70f, w * 0.60f, h * 0.80f)
            lineTo(w * 0.70f, h * 0.65f)
            lineTo(w * 0.95f, h * 0.75f)
            lineTo(w * 0.95f, h * 0.95f)
            quadraticTo(w * 0.90f, h * 1.00f, w * 0.80f, h * 1.00f)
            quadraticTo(w * 0.10f, h * 0.90f, w * 0.00f, h * 0.20f)
            quadraticTo(w * 0.00f, h * 0.05f, w * 0.15f, h * 0.05f)
            close()
        }
        drawPath(
            path = path,
            color = color,
            style = Stroke(width = strokeW),
        )
    }
}

/** Circled exclamation icon. */
@Composable
private fun ErrorIcon(color: Color, modifier: Modifier = Modifier) {
    // All sizes derive from minDimension, so a non-square canvas still gets a round ring. At the
    // 14dp used by the screen, the ring stroke is about 1.7dp.
    Canvas(modifier = modifier) {
        val strokeW = size.minDimension * 0.12f
        drawCircle(
            color = color,
            radius = size.minDimension / 2f,
            style = Stroke(width = strokeW),
        )
        // Exclamation glyph: short stem + dot.
        val stem = Stroke(width = size.minDimension * 0.14f, cap = StrokeCap.Round)
        // The Stroke value above only carries a width and a cap for drawLine. At 14dp the stem
        // runs from about 3.9dp to 8.1dp down the centre line, about 2dp thick, with rounded ends.
        drawLine(
            color = color,
            start = Offset(size.width / 2f, size.height * 0.28f),
            end = Offset(size.width / 2f, size.height * 0.58f),
            strokeWidth = stem.width,
            cap = stem.cap,
        )
        // The dot sits below the stem at 72% of the height; at 14dp that is a radius of about 1dp
        // centred near 10.1dp.
        drawCircle(
            color = color,
            radius = size.minDimension * 0.07f,
            center = Offset(size.width / 2f, size.height * 0.72f),
        )
    }
}

/**
 * Default state: empty field, not loading, no error. The theme is fixed to light with dynamic
 * color off, so the preview does not depend on device settings.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun PhoneEntryScreenPreview() {
    MyHimeTheme(darkTheme = false, dynamicColor = false) {
        PhoneEntryScreen(uiState = AuthUiState(), onSendOtp = {})
    }
}

/**
 * Loading state: the button shows the spinner in place of its label and ignores taps.
 */
@Preview
@Composable
private fun PhoneEntryScreenLoadingPreview() {
    MyHimeTheme(darkTheme = false, dynamicColor = false) {
        PhoneEntryScreen(uiState = AuthUiState(isLoading = true), onSendOtp = {})
    }
}

/**
 * Server-error state: the message shows at once, because errorMessage is displayed without waiting
 * for the submitted flag.
 */
@Preview
@Composable
private fun PhoneEntryScreenErrorPreview() {
    MyHimeTheme(darkTheme = false, dynamicColor = false) {
        PhoneEntryScreen(
            uiState = AuthUiState(errorMessage = "شماره موبایل واردشده معتبر نیست."),
            onSendOtp = {},
        )
    }
}
