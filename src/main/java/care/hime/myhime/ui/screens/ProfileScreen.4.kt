package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ageInYears
import care.hime.myhime.ui.components.PersonGlyph
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.theme.loginHeadline
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary

// Identity header: the avatar circle with the initial or a glyph, the full name and the
// age and gender line.
@Composable
private fun IdentityHeader(profile: Profile) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(60.dp).clip(CircleShape).background(loginPrimary),
            contentAlignment = Alignment.Center,
        ) {
            // Trimming stops a leading space from becoming the initial. The last name is used when
            // the first name is blank, and the glyph is used when both are blank.
            val initial = profile.firstName.trim().firstOrNull()
                ?: profile.lastName.trim().firstOrNull()
            if (initial != null) {
                Text(initial.toString(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            } else {
                PersonGlyph(tint = Color.White, modifier = Modifier.size(28.dp))
            }
        }
        Spacer(Modifier.width(14.dp))
        // Weight gives the text the rest of the row's width, so long names wrap and ellipsize
        // instead of pushing past the edge.
        Column(Modifier.weight(1f)) {
            // The same blank check picks both the placeholder text and its muted color, so the two
            // always switch together.
            Text(
                profile.fullName.ifBlank { "نام شما ثبت نشده" },
                color = if (profile.fullName.isBlank()) loginTextMuted else loginHeadline,
                fontSize = 21.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // Absent age or gender entries are dropped, so the separator only appears between two
            // values. If both are missing, the joined string is empty and the completion prompt is
            // shown instead.
            Text(
                listOfNotNull(profile.birthDate?.ageInYears()?.let { "$it ساله" }, profile.gender.label())
                    .joinToString("، ")
                    .ifEmpty { "اطلاعات خود را کامل کنید تا گزارش‌ها دقیق‌تر شوند." },
                color = loginTextSecondary,
                fontSize = 13.sp,
            )
        }
    }
}
