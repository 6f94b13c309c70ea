package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.LoginError
import care.hime.myhime.ui.theme.LoginPrimary
import care.hime.myhime.ui.theme.LoginTextMain
import care.hime.myhime.ui.theme.LoginTextSecondary

private val ErrorBackground = Color(0xFFFDEEEE)

@Composable
private fun LoadFailed(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = LoginTextMain, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 22.sp)
        Spacer(Modifier.height(16.dp))
        TextButton(onClick = onRetry) {
            Text("إعادة المحاولة", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = LoginPrimary)
        }
    }
}

@Composable
private fun ErrorBanner(message: String, onRetry: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(ErrorBackground).padding(start = 14.dp, end = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight lets the message wrap in the remaining width so the retry button always stays
        // visible.
        Text(message, modifier = Modifier.weight(1f), color = LoginError, fontSize = 12.sp)
        TextButton(onClick = onRetry) {
            Text("إعادة المحاولة", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = LoginPrimary)
        }
    }
}

@Composable
private fun EditorSheet(
    field: ProfileField, profile: Profile,
    state: ProfileUiState, onDismiss: () -> Unit, onSave: (ProfileEdit) -> Unit, onRetryDoctors: () -> Unit
) {
    // The sheet state's confirmValueChange lambda is captured when the state is first remembered,
    // so it reads isSaving through this holder; reading state.isSaving directly there would keep
    // the value from the first composition.
    val freshState = rememberUpdatedState(state.isSaving)
    // Opens straight to full height, so the editor never rests half-shown.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // The sheet cannot be hidden while a save is in progress
        confirmValueChange = { value -> value != SheetValue.Hidden || !freshState.value }
    )
    // Back press is blocked while saving, to match the swipe guard on the sheet state. Together
    // they keep the sheet open until the save settles.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White,
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = !state.isSaving)
    ) {
        // Forces right-to-left layout for the Arabic sheet content whatever the device locale is;
        // this applies only inside the sheet.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // Long editors scroll inside the sheet, and navigationBarsPadding keeps the last
            // controls above the system bar.
            Column(
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(field.title, color = LoginTextMain, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(6.dp))
                Text("عدّل البيانات ثم احفظ — ستُراجع قبل الظهور للعموم", color = LoginTextSecondary, fontSize = 11.sp)
                Spacer(Modifier.height(20.dp))
                ProfileEditor(field, profile, state, onSave, onRetryDoctors)
            }
        }
    }
}
