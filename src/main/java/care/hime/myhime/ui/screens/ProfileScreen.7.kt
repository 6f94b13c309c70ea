package care.hime.myhime.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.Profile
import care.hime.myhime.ui.components.label
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.theme.LoginTextMain
import care.hime.myhime.ui.theme.LoginTextMuted
import care.hime.myhime.ui.theme.LoginTextSecondary

private val CardBorder = Color(0xFFE8EDF3)

@Composable
private fun PersonalInfoCard(profile: Profile, onEdit: (ProfileField) -> Unit) {
    Column(modifier = profileCard(Modifier.fillMaxWidth())) {
        // remember(onEdit) keeps each edit lambda stable across recompositions and rebuilds it
        // only when onEdit changes. A blank name counts as missing, so the placeholder shows.
        InfoRow(
            label = "نام و نام خانوادگی",
            value = profile.fullName.takeIf { it.isNotBlank() },
            onClick = remember(onEdit) { { onEdit(ProfileField.Name) } }
        )
        RowDivider()
        InfoRow(
            label = "جنسیت",
            value = profile.gender.label(),
            onClick = remember(onEdit) { { onEdit(ProfileField.Gender) } }
        )
        RowDivider()
        // The birth date is held as Gregorian and shown in Jalali form. A null date shows the
        // placeholder.
        InfoRow(
            label = "تاریخ تولد",
            value = profile.birthDate?.let { Jalali.format(Jalali.fromGregorian(it)) },
            onClick = remember(onEdit) { { onEdit(ProfileField.BirthDate) } }
        )
    }
}

// A missing value is shown as a muted placeholder instead of the value.
@Composable
private fun InfoRow(label: String, value: String?, onClick: () -> Unit) {
    // Accessibility services announce this click label, built from the row label, for the edit
    // action.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "ویرایش $label", onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = LoginTextSecondary, fontSize = 14.sp)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the value all the width left after the label, so long text is cut to
        // one line with an ellipsis and the chevron stays visible.
        Text(
            text = value ?: "ثبت نشده",
            modifier = Modifier.weight(1f),
            color = if (value != null) LoginTextMain else LoginTextMuted,
            fontSize = 14.5.sp,
            fontWeight = if (value != null) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.width(8.dp))
        ForwardChevron(tint = LoginTextMuted, modifier = Modifier.size(16.dp))
    }
}

@Composable
private fun RowDivider() {
    // The 16 dp inset matches the row's horizontal padding, so dividers line up with the row
    // content.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = CardBorder)
}
