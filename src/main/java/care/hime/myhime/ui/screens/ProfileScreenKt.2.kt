package care.hime.myhime.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import care.hime.myhime.ui.profile.ProfileUiState

// Small icon drawings (pencil, forward chevron, stethoscope) and the profile screen previews.
@Composable
private fun PencilIcon(color: Color, modifier: Modifier = Modifier) {
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // All points are fractions of the canvas size, so the drawing scales with the modifier.
        // The stroke width is in dp, so its thickness stays the same at any size.
        val stroke = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val body = Path().apply {
            moveTo(w * 0.14f, h * 0.86f)
            lineTo(w * 0.20f, h * 0.64f)
            lineTo(w * 0.66f, h * 0.18f)
            lineTo(w * 0.82f, h * 0.34f)
            lineTo(w * 0.36f, h * 0.80f)
            // Closes the outline back to the tip at (0.14, 0.86).
            close()
        }
        drawPath(body, color, style = stroke)
        // line across the shaft near the tip end
        drawLine(
            color,
            start = Offset(w * 0.56f, h * 0.28f),
            end = Offset(w * 0.72f, h * 0.44f),
            strokeWidth = stroke.width,
            cap = StrokeCap.Round,
        )
    }
}

@Composable
private fun ForwardChevron(color: Color, modifier: Modifier = Modifier) {
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Mirrors the x positions about the centre (0.38 becomes 0.62, 0.64 becomes 0.36), so in
        // right-to-left layouts the chevron points left, toward the end edge.
        val rtl = layoutDirection == LayoutDirection.Rtl
        val xTop = if (rtl) w * 0.62f else w * 0.38f
        val xBot = if (rtl) w * 0.36f else w * 0.64f
        val path = Path().apply {
            moveTo(xTop, h * 0.20f)
            lineTo(xBot, h * 0.50f)
            lineTo(xTop, h * 0.80f)
        }
        drawPath(
            path,
            color,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

@Composable
private fun StethoscopeIcon(color: Color, modifier: Modifier = Modifier) {
    androidx.compose.foundation.Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val stroke = Stroke(width = 1.7.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val left = w * 0.18f
        val right = w * 0.78f
        val ear = w * 0.52f
        val hose = w * 0.35f
        // ear tubes and hose
        val tube = Path().apply {
            moveTo(left, h * 0.10f)
            lineTo(left, h * 0.38f)
            cubicTo(left, h * 0.62f, ear, h * 0.62f, ear, h * 0.38f)
            lineTo(ear, h * 0.10f)
            // moveTo starts a separate subpath, so the hose is not joined to the ear tubes. It
            // begins at the lowest point of the ear curve: x is (0.18 + 0.52) / 2 = 0.35, and y is
            // (0.38 + 3·0.62 + 3·0.62 + 0.38) / 8 = 0.56.
            moveTo(hose, h * 0.56f)
            lineTo(hose, h * 0.70f)
            cubicTo(hose, h * 0.94f, right, h * 0.94f, right, h * 0.70f)
            lineTo(right, h * 0.60f)
        }
        drawPath(tube, color, style = stroke)
        // chest-piece disc
        drawCircle(color, radius = w * 0.10f, center = Offset(right, h * 0.50f), style = stroke)
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ProfileScreenPreview() {
    care.hime.myhime.ui.theme.MyHimeTheme {
        ProfileScreen(
            state = ProfileUiState(
                profile = care.hime.myhime.data.Profile(displayName = "Sample User", birthDate = "1950-04-02", gender = care.hime.myhime.data.Gender.Female, heightCm = 162f, weightKg = 64.5f, language = "ar"),
                contacts = listOf(
                    care.hime.myhime.data.Contact("c1", care.hime.myhime.data.ContactType.Phone, "Daughter", "+1 555 0101", null, primary = true),
                    care.hime.myhime.data.Contact("c2", care.hime.myhime.data.ContactType.Phone, "Doctor", "+1 555 0100", null),
                    care.hime.myhime.data.Contact("c3", care.hime.myhime.data.ContactType.Email, "Email", "user@example.com", null),
                ),
                medicalId = care.hime.myhime.data.MedicalIdInfo(listOf("Penicillin"), listOf("Type 2 diabetes"), notes = "Carries insulin pen."),
                doctors = listOf(
                    care.hime.myhime.data.Doctor("d1", "Dr. Sample Doctor", "Cardiology", "+1 555 0100"),
                ),
            ),
            {},
        )
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ProfileScreenEmptyPreview() {
    // Empty strings and nulls show how the screen renders a profile with no data entered.
    val profile = care.hime.myhime.data.Profile("", "", care.hime.myhime.data.Gender.Unknown, null, null, null, null)
    care.hime.myhime.ui.theme.MyHimeTheme {
        ProfileScreen(
            state = ProfileUiState(
                profile = profile,
            ),
            {},
        )
    }
}
