package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Profile
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.components.PrimaryButton
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.components.heightRange
import care.hime.myhime.ui.components.weightRange
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginTextMain

// Editor content of the sheet: one editor per profile field, each given the shared save footer.
@Composable
private fun EditorSheetContent(
    field: ProfileField,
    profile: Profile,
    state: ProfileUiState,
    onEdit: (ProfileEdit) -> Unit,
    onPickDoctor: () -> Unit,
) {
    // imePadding lifts the editor and its save button above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
    ) {
        // Every editor gets the same footer, so save error and saving state always come from the
        // shared state, while each editor supplies its own enabled flag and save action.
        val footer: @Composable (Boolean, () -> Unit) -> Unit = { enabled, onSave ->
            SheetFooter(error = state.saveError, saving = state.isSaving, enabled = enabled, onSave = onSave)
        }
        when (field) {
            ProfileField.Name -> NameEditor(profile, onEdit, footer)
            ProfileField.Gender -> GenderEditor(profile, onEdit, footer)
            ProfileField.BirthDate -> BirthDateEditor(profile, onEdit, footer)
            // Parse yields null for non-integer text or a value outside heightRange, and the cast
            // in isSelected holds because this parse only ever builds ProfileEdit.Height.
            ProfileField.Height -> NumberEditor(
                label = "قد", unit = "سانتی‌متر",
                value = profile.heightCm?.toString().orEmpty(), decimal = false,
                hint = "بین ${heightRange.first} و ${heightRange.last} سانتی‌متر",
                parse = { raw -> raw.toIntOrNull()?.takeIf { it in heightRange }?.let(ProfileEdit::Height) },
                isSelected = { (it as ProfileEdit.Height).cm == profile.heightCm },
                onEdit = onEdit, footer = footer,
            )
            // The range check runs on the typed value before rounding, and rounding uses
            // Math.round on tenths, so 72.46 becomes 724.6, rounds to 725 and is stored as 72.5.
            ProfileField.Weight -> NumberEditor(
                label = "وزن", unit = "کیلوگرم", decimal = true,
                value = profile.weightKg?.let(::formatKg).orEmpty(),
                hint = "بین ${formatKg(weightRange.start)} و ${formatKg(weightRange.endInclusive)} کیلوگرم",
                parse = { raw ->
                    // Weight is kept to one decimal place.
                    raw.toDoubleOrNull()?.takeIf { it in weightRange }?.let { ProfileEdit.Weight(Math.round(it * 10.0) / 10.0) }
                },
                isSelected = { (it as ProfileEdit.Weight).kg == profile.weightKg },
                onEdit = onEdit, footer = footer,
            )
            ProfileField.Doctor -> DoctorPicker(profile, state, onPickDoctor, onEdit, footer)
        }
    }
}

@Composable
private fun SheetTitle(title: String) {
    Text(
        text = title,
        color = loginTextMain,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        modifier = Modifier.padding(bottom = 18.dp),
    )
}

@Composable
private fun SheetFooter(error: String?, saving: Boolean, enabled: Boolean, onSave: () -> Unit) {
    Spacer(Modifier.height(20.dp))
    error?.let {
        Text(text = it, color = loginError, fontSize = 13.sp, modifier = Modifier.padding(bottom = 10.dp))
    }
    // While a save is running the button stays disabled even when the editor reports its input as
    // valid.
    PrimaryButton(
        text = "ذخیره",
        onClick = onSave,
        enabled = enabled && !saving,
        loading = saving,
    )
}
