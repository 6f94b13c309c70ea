package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.components.DoctorChoiceList
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.toLatinDigits
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextSecondary

/** Longest text the number editor accepts. */
private val NumberEditorMaxChars = 5

private fun numberEditorText(state: MutableState<String>): String = state.value

/**
 * Normalizes digits and decimal separators (Arabic decimal separator and '/' become '.'), then
 * keeps the text only if it is digits with at most one dot (dots only when allowed).
 */
private fun onNumberEditorInput(allowDecimal: Boolean, state: MutableState<String>, input: String) {
  val text = toLatinDigits(input).replace('\u066b', '.').replace('/', '.')
  // Input that fails any check is dropped whole and the previous text stays, so "1.2.3" or a sixth
  // character leaves the field unchanged.
  if (text.all { it.isDigit() || allowDecimal && it == '.' } &&
      text.count { it == '.' } <= 1 &&
      text.length <= NumberEditorMaxChars) {
    setNumberEditorText(state, text)
  }
}

private fun KeyboardActionScope.onNumberEditorDone(
    canSave: Boolean,
    edit: ProfileEdit?,
    onSave: (ProfileEdit) -> Unit,
) {
  // Keyboard Done saves only when canSave is true and an edit exists, and otherwise does nothing.
  if (canSave && edit != null) onSave(edit)
}

private fun onNumberEditorSave(edit: ProfileEdit?, onSave: (ProfileEdit) -> Unit) {
  if (edit != null) onSave(edit)
}

@Composable
private fun DoctorPicker(
    profile: Profile,
    uiState: ProfileUiState,
    onRetryDoctors: () -> Unit,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (hasChanges: Boolean, onSave: () -> Unit) -> Unit,
) {
  // Starts at the current doctor, and null means no doctor; rememberSaveable keeps the pick across
  // configuration changes.
  var selectedId by rememberSaveable { mutableStateOf(profile.doctor?.id) }
  var query by rememberSaveable { mutableStateOf("") }
  val doctors = uiState.doctors

  SheetTitle("پزشک معالج")
  when {
    // An error shows only when no retry is running; during a retry doctors is still null, so the
    // spinner branch below is used instead.
    doctors == null && uiState.doctorsError != null && !uiState.isLoadingDoctors -> {
      Text(uiState.doctorsError, color = loginError, fontSize = 13.sp)
      TextButton(onClick = onRetryDoctors) { Text("تلاش مجدد") }
    }
    // From here on doctors is known to be non-null.
    doctors == null -> Box(
        Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator(color = loginPrimary)
    }
    doctors.isEmpty() ->
        Text(
            "هنوز پزشکی در سامانه ثبت نشده است.",
            color = loginTextSecondary,
            fontSize = 14.sp,
        )
    else -> {
      // Search is only offered for longer lists.
      if (doctors.size > 6) {
        HimeTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = "جستجوی نام یا تخصص",
        )
        Spacer(Modifier.height(12.dp))
      }
      DoctorChoiceList(
          doctors = doctors,
          query = query,
          selectedId = selectedId,
          onSelect = { selectedId = it },
          modifier = Modifier.heightIn(max = 360.dp),
          clearOptionLabel = "بدون پزشک معالج".takeIf { profile.doctor != null },
      )
    }
  }

  // Stays false until the list has loaded, even if a restored selection differs, so nothing can be
  // saved before the user can see the choices.
  val hasChanges = doctors != null && selectedId != profile.doctor?.id
  footer(hasChanges) { onSave(ProfileEdit.AssignedDoctor(selectedId)) }
}

@Composable
private fun PencilIcon(color: Color, modifier: Modifier = Modifier) {
  Canvas(modifier = modifier) {
    pencilIconDraw(color, this)
  }
}
