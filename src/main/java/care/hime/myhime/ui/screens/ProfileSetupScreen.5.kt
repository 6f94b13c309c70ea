package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.components.toLatinDigits
import care.hime.myhime.ui.onboarding.SetupStep
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary

private val CardBorder = Color(0xFFE8EDF3)

// ── Review step ───────────────────────────────────────────────────────────────

private fun reviewEditName(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Name)
private fun reviewEditGender(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Gender)
private fun reviewEditBirthDate(acts: ProfileSetupActions) = acts.onEdit(SetupStep.BirthDate)
private fun reviewEditBody(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Body)
private fun reviewEditDoctor(acts: ProfileSetupActions) = acts.onEdit(SetupStep.Doctor)

@Composable
private fun ReviewRow(label: String, value: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "ویرایش $label", onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = loginTextSecondary, fontSize = 14.sp)
        Spacer(Modifier.width(16.dp))
        // weight(1f) takes the remaining width and pushes the value to the end. A single line with
        // an ellipsis keeps the label from being squeezed out.
        Text(
            text = value ?: "انتخاب نشده",
            modifier = Modifier.weight(1f),
            color = if (value != null) loginTextMain else loginTextMuted,
            fontSize = 14.5.sp,
            fontWeight = if (value != null) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ReviewDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = CardBorder,
    )
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun bmi(heightCm: Int?, weightKg: Double?): Double? {
    // Either value missing means no BMI. A height of 0 is not caught here and follows Double
    // division, giving Infinity (or NaN with weight 0).
    if (heightCm == null || weightKg == null) return null
    // Centimetres become metres before squaring. For example, 170 cm and 65 kg give 65 / (1.7 ×
    // 1.7) ≈ 22.5.
    val hm = heightCm / 100.0
    return weightKg / (hm * hm)
}

/**
 * Validates a numeric input. Normalizes Persian/Arabic digits, the Arabic decimal
 * separator and Latin '/' to a standard '.' decimal point, then accepts only partial-number
 * text: digits, and (when [allowDecimal]) a single decimal point, capped at 5 characters. Returns
 * the normalized text, or null to reject the keystroke.
 */
private fun numberInput(raw: String, allowDecimal: Boolean): String? {
    val s = raw.toLatinDigits()
        .replace('٫', '.')
        .replace('/', '.')
    // Empty text is accepted so the field can be cleared. A lone "." passes as a partial number,
    // "1.2.3" fails, and without allowDecimal any '.' (including one from '/') rejects. The
    // 5-character cap counts the point.
    val ok = s.isEmpty() ||
        (s.all { it.isDigit() || (allowDecimal && it == '.') } &&
            s.count { it == '.' } <= 1 &&
            s.length <= 5)
    return if (ok) s else null
}

// ── Back arrow icon ───────────────────────────────────────────────────────────

@Composable
private fun BackArrow(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val sw = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        // The shaft reuses the path's stroke width and round cap so both parts match.
        drawLine(color, Offset(w * 0.15f, h * 0.5f), Offset(w * 0.85f, h * 0.5f), sw.width, StrokeCap.Round)
        val path = Path().apply {
            moveTo(w * 0.45f, h * 0.2f)
            // The head's tip sits at the shaft's start point, so the arrow points toward the left
            // edge.
            lineTo(w * 0.15f, h * 0.5f)
            lineTo(w * 0.45f, h * 0.8f)
        }
        drawPath(path, color, style = sw)
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun ProfileSetupBodyPreview() {
    MyHimeTheme {
    }
}

@Preview
@Composable
private fun ProfileSetupReviewPreview() {
    MyHimeTheme {
    }
}
