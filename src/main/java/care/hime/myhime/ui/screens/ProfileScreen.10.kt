package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.components.ChoiceTile
import care.hime.myhime.ui.components.HimeTextField
import care.hime.myhime.ui.components.label

@Composable
private fun NameEditor(
    profile: Profile,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // The saveable state keeps unsaved edits across recreation. It is seeded from the profile only
    // once, so later profile updates do not reset these fields.
    var first by rememberSaveable { mutableStateOf(profile.firstName) }
    var last by rememberSaveable { mutableStateOf(profile.lastName) }
    // Focus the first field as the sheet appears.
    val firstFocus = remember { FocusRequester() }
    // The Unit key runs this once when the editor enters composition, not on every recomposition.
    LaunchedEffect(Unit) { firstFocus.requestFocus() }

    SheetTitle("نام و نام خانوادگی")
    HimeTextField(
        value = first,
        onValueChange = { first = it },
        label = "نام",
        modifier = Modifier.focusRequester(firstFocus),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    )
    Spacer(Modifier.height(12.dp))
    HimeTextField(
        value = last,
        onValueChange = { last = it },
        label = "نام خانوادگی",
    )

    // Compares the trimmed input with the stored names, so adding only spaces around an unchanged
    // name, as in " Ali " against "Ali", does not count as a change.
    val changed = first.trim() != profile.firstName || last.trim() != profile.lastName
    val canSave = first.isNotBlank() && last.isNotBlank() && changed
    // Saves the trimmed values, matching the comparison above.
    footer(canSave) { onSave(ProfileEdit.Name(first.trim(), last.trim())) }
}

// MARK: - Gender

@Composable
private fun GenderEditor(
    profile: Profile,
    onSave: (ProfileEdit) -> Unit,
    footer: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    var gender by rememberSaveable { mutableStateOf(profile.gender) }

    SheetTitle("جنسیت")
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        listOf(Gender.Male, Gender.Female).forEach { option ->
            ChoiceTile(
                text = label(option) ?: "",
                selected = gender == option,
                onClick = { gender = option },
                modifier = Modifier.weight(1f),
            )
        }
    }

    // A profile that starts as Unknown keeps Save off until a tile is picked, because only Male
    // and Female are offered and Unknown can never be saved.
    val canSave = gender != Gender.Unknown && gender != profile.gender
    footer(canSave) { onSave(ProfileEdit.Sex(gender)) }
}
