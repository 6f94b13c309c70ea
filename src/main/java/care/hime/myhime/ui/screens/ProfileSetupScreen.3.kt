package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.components.DoctorChoiceList
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextSecondary

/**
 * A ColumnScope extension so children can use weight(1f) against the caller's column.
 */
@Composable
private fun ColumnScope.DoctorStep(
    state: ProfileSetupUiState,
    actions: ProfileSetupActions
) {
    // Saved across configuration changes, so the typed query survives rotation.
    var doctorSearch by rememberSaveable { mutableStateOf("") }

    Question(
        title = "پزشک معالج شما کیست؟",
        hint = "اگر هنوز پزشکی ندارید، بعداً هم می\u200cتوانید از صفحه\u200cی پروفایل انتخاب کنید."
    )
    val doctors = state.doctors
    when {
        // An error shows only while no list is held and no reload is running, so a retry swaps it
        // back to the spinner.
        doctors == null && state.doctorsError != null && !state.isLoadingDoctors -> {
            Text(state.doctorsError, color = loginError, fontSize = 13.sp)
            TextButton(onClick = actions.onRetryDoctors) { Text("تلاش دوباره") }
        }
        // Any other null list counts as loading, including before the first request; weight(1f)
        // centres the spinner in the column's remaining height.
        doctors == null -> Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(color = loginPrimary) }
        // Past the null branches doctors is smart-cast to non-null, so the empty and list cases
        // need no null checks.
        doctors.isEmpty() -> Text(
            "هنوز پزشکی در سامانه ثبت نشده است.",
            color = loginTextSecondary,
            fontSize = 14.sp
        )
        else -> {
            // The search field is only shown for longer doctor lists.
            if (doctors.size > 6) {
                HimeTextField(
                    value = doctorSearch,
                    onValueChange = { doctorSearch = it },
                    label = "جستجوی نام یا تخصص"
                )
                Spacer(Modifier.height(12.dp))
            }
            DoctorChoiceList(
                doctors = doctors,
                search = doctorSearch,
                selectedId = state.doctorId,
                onSelect = actions.onDoctorChange,
                modifier = Modifier.weight(1f)
            )
        }
    }

}
