package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Doctor
import care.hime.myhime.ui.components.PrimaryButton
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginPrimaryLight
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextSecondary

// The doctor card shows a prompt to choose a doctor when none is set, or the chosen
// doctor's name, profession and a change action otherwise.
@Composable
private fun DoctorCard(doctor: Doctor?, onClick: () -> Unit) {
    if (doctor == null) {
        Column(
            modifier = profileCard(Modifier.fillMaxWidth()).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("هنوز پزشک معالجی انتخاب نکرده‌اید.", color = loginTextMain, fontSize = 14.sp)
            Spacer(Modifier.height(14.dp))
            // The empty state uses the same onClick as the filled card, so choosing and changing a
            // doctor share one handler.
            PrimaryButton("انتخاب پزشک", onClick)
        }
    } else {
        // The whole card is the click target, so the trailing label is only a visual cue.
        // onClickLabel describes the action to accessibility services.
        Row(
            modifier = profileCard(Modifier.fillMaxWidth())
                .clickable(onClickLabel = "تغییر پزشک معالج", onClick = onClick)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(loginPrimaryLight),
                contentAlignment = Alignment.Center
            ) { StethoscopeIcon(loginPrimary, Modifier.size(24.dp)) }
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives this column all width left after the icon and the trailing label, so
            // a long name stays inside the card instead of pushing the label out.
            Column(modifier = Modifier.weight(1f)) {
                Text(doctor.name, color = loginTextMain, fontSize = 15.5.sp, fontWeight = FontWeight.Bold)
                // With no profession the spacer is skipped too, leaving the name alone with no
                // extra gap.
                doctor.profession?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(it, color = loginTextSecondary, fontSize = 13.sp)
                }
            }
            Text("تغییر", color = loginPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
