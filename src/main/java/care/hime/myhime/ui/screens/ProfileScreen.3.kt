package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Profile
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.loginBorder
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain

/**
 * This colour serves both as the card outline and as the progress indicator's track.
 */
private val CardBorder = Color(0xFFE8EDF3)

@Composable
private fun ProfileContent(
    profile: Profile,
    state: ProfileUiState,
    onRetry: () -> Unit,
    onEdit: (ProfileField) -> Unit,
    onLogoutClick: () -> Unit,
) {
    // verticalScroll lets content taller than the screen scroll. Because of it, children get an
    // unbounded height and can't fill the remaining space.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Thin progress line while loading.
        if (state.isLoading) {
            // The profile sections below still render while this shows, so the last known profile
            // stays visible during a reload.
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(2.dp)),
                color = loginPrimary,
                trackColor = CardBorder,
            )
        }
        // Load error with a retry action.
        state.loadError?.let {
            // This gap exists only together with the banner, so no space is left when there is no
            // error.
            Spacer(Modifier.height(8.dp))
            ErrorBanner(it, onRetry = onRetry)
        }

        Spacer(Modifier.height(8.dp))
        IdentityHeader(profile = profile)

        SectionTitle("اندازه‌های بدن")
        BodyCard(profile = profile, onEdit = onEdit)

        SectionTitle("اطلاعات فردی")
        PersonalInfoCard(profile = profile, onEdit = onEdit)

        SectionTitle("پزشک معالج")
        // The doctor card reuses the shared onEdit callback, so every edit goes through one
        // handler keyed by ProfileField.
        DoctorCard(
            doctor = profile.doctor,
            onClick = { onEdit(ProfileField.Doctor) },
        )

        // Clipping comes before clickable, so the press ripple stays inside the rounded outline.
        // Padding comes after clickable, so the whole padded height takes the tap.
        Spacer(Modifier.height(28.dp))
        // Logout button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, loginBorder, RoundedCornerShape(14.dp))
                .clickable(onClick = onLogoutClick)
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "خروج از حساب",
                color = loginError,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** Shared card surface: white, 1dp outline, 16dp corners. */
private fun Modifier.profileCard(): Modifier =
    this
        .clip(RoundedCornerShape(16.dp))
        .background(Color.White)
        .border(1.dp, CardBorder, RoundedCornerShape(16.dp))

@Composable
private fun SectionTitle(text: String) {
    // Start padding follows the layout direction, so it falls on the right in right-to-left
    // layouts.
    Text(
        text = text,
        modifier = Modifier.padding(top = 24.dp, bottom = 10.dp, start = 4.dp),
        color = loginTextMain,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}
