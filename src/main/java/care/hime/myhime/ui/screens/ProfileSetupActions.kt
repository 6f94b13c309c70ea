package care.hime.myhime.ui.screens

import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Gender
import care.hime.myhime.ui.onboarding.SetupStep

/**
 * Bundle of callbacks used by the profile setup steps.
 */
data class ProfileSetupActions(
    val onFirstNameChange: (String) -> Unit = {},
    val onLastNameChange: (String) -> Unit = {},
    val onGenderChange: (Gender) -> Unit = {},
    val onBirthDateChange: (CalendarDate) -> Unit = {},
    val onHeightChange: (String) -> Unit = {},
    val onWeightChange: (String) -> Unit = {},
    val onDoctorChange: (Int?) -> Unit = {},
    val onRetryDoctors: () -> Unit = {},
    val onNext: () -> Unit = {},
    val onSkipDoctor: () -> Unit = {},
    val onEdit: (SetupStep) -> Unit = {},
    val onBack: () -> Boolean = { false },
)
