package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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

import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ageInYears
import care.hime.myhime.ui.components.BmiSummary
import care.hime.myhime.ui.components.PersonGlyph
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.theme.loginHeadline
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextSecondary

private val CardBorder = Color(0xFFE8EDF3)

/** Review card: name, gender, birth date, height/weight and doctor rows (each tappable to edit) plus the BMI summary. */
@Composable
private fun ReviewStep(state: ProfileSetupUiState, actions: ProfileSetupActions) {
    Question("اطلاعات شما درست است؟", "برای تغییر هر مورد، روی آن بزنید.")
    // Clipping before background keeps the white fill inside the rounded corners, and the border
    // uses the same 18dp shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CardBorder, RoundedCornerShape(18.dp))
    ) {
        // The whole row opens name editing; clickable comes before padding, so the padded margin
        // is part of the touch target and ripple.
        Row(
            Modifier.fillMaxWidth().clickable(onClickLabel = "ویرایش نام") { editName(actions) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(52.dp).clip(CircleShape).background(loginPrimary), contentAlignment = Alignment.Center) {
                // Trimmed so leading spaces don't become the avatar letter; a blank first name
                // falls back to the person glyph.
                val initial = state.firstName.trim().firstOrNull()
                if (initial != null) Text(initial.toString(), color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                else PersonGlyph(Color.White, Modifier.size(24.dp))
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    "${state.firstName.trim()} ${state.lastName.trim()}",
                    color = loginHeadline, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // Age is computed from the Gregorian birth date, while the birth-date row below
                // shows the Jalali one. listOfNotNull drops a null gender label, leaving just the
                // age.
                Text(
                    listOfNotNull("${ageInYears(state.birthDateGregorian)} ساله", label(state.gender)).joinToString("، "),
                    color = loginTextSecondary, fontSize = 13.sp,
                )
            }
        }
        ReviewDivider()
        ReviewRow("جنسیت", label(state.gender)) { editGender(actions) }
        ReviewDivider()
        ReviewRow("تاریخ تولد", Jalali.format(state.birthDate)) { editBirthDate(actions) }
        ReviewDivider()
        ReviewRow("قد و وزن", "${state.heightCm} سانتی\u200cمتر، ${state.weightKg?.formatKg()} کیلوگرم") { editBodyMetrics(actions) }
        ReviewDivider()
        ReviewRow("پزشک معالج", state.doctor?.name) { editDoctor(actions) }
        ReviewDivider()
        // BMI uses the same height and weight shown in the row above, so the summary matches what
        // the user reviews.
        Box(Modifier.padding(16.dp)) { BmiSummary(bmi(state.heightCm, state.weightKg)) }
    }
}
