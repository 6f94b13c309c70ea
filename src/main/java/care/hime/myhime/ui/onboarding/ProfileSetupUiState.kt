package care.hime.myhime.ui.onboarding

import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.todayGregorian
import care.hime.myhime.ui.components.DefaultBirthDate
import care.hime.myhime.ui.components.HeightRange
import care.hime.myhime.ui.components.WeightRange
import care.hime.myhime.ui.components.isAfter

/**
 * The whole Profile Setup wizard as one immutable value.
 */
data class ProfileSetupUiState(

  /** Which step is showing. */
  val step: SetupStep = SetupStep.Name,

  /** Whether the last step change moved forward. */
  val movingForward: Boolean = true,

  /** True when Next should return to Review instead of stepping ahead. */
  val returnToReview: Boolean = false,

  /** True while the profile is being pre-filled. */
  val isPrefilling: Boolean = true,

  /** Names — required, both must be non-blank ([canContinue]'s [SetupStep.Name] rule). */
  val firstName: String = "",
  val lastName: String = "",

  val gender: Gender = Gender.Unknown,

  /**
   * Date of birth in the Jalali calendar; the Gregorian form is derived from it on demand
   * ([birthDateGregorian]).
   */
  val birthDate: CalendarDate = DefaultBirthDate,

  /** Height/weight as the raw text the two number fields are showing — parsed on demand below. */
  val heightText: String = "",
  val weightText: String = "",

  /** The picked doctor's id, or null when none is picked. */
  val doctorId: Int? = null,

  /** The doctor list, with its loading flag and error. */
  val doctors: List<Doctor>? = null,
  val isLoadingDoctors: Boolean = false,
  val doctorsError: String? = null,

  /** True while a save is running. */
  val isSaving: Boolean = false,
  val saveError: String? = null,

  /** True once the setup has been saved. */
  val isFinished: Boolean = false,
) {

  /** [heightText] parsed, or null when it isn't a whole number in [HeightRange]. */
  val heightCm: Int?
    get() = heightText.toIntOrNull()?.takeIf { it in HeightRange }

  /** [weightText] parsed and rounded to one decimal place, or null when invalid or out of range. */
  val weightKg: Double?
    get() = weightText.toDoubleOrNull()
      ?.takeIf { it in WeightRange }
      ?.let { Math.round(it * 10.0) / 10.0 }

  /** [birthDate] converted to Gregorian. */
  val birthDateGregorian: CalendarDate get() = Jalali.toGregorian(birthDate)

  /** The picked doctor, resolved out of [doctors] by [doctorId]. */
  val doctor: Doctor? get() = doctors?.firstOrNull { it.id == doctorId }

  /**
   * Whether Next can be enabled on the current step.
   */
  val canContinue: Boolean
    get() = when (step) {
      SetupStep.Name -> firstName.isNotBlank() && lastName.isNotBlank()
      // Unknown is the default, so an explicit choice is required.
      SetupStep.Gender -> gender != Gender.Unknown
      // The comparison is made on the Gregorian form, against today's Gregorian date. A birth date
      // equal to today passes; only a future date blocks Next.
      SetupStep.BirthDate -> !isAfter(birthDateGregorian, todayGregorian())
      // Both fields must parse and fall in range. Height must be a whole number, so "170.5" fails,
      // while weight accepts decimals such as "70.25".
      SetupStep.Body -> heightCm != null && weightKg != null
      // A doctor is optional; Next is allowed while [doctorId] is null.
      SetupStep.Doctor -> true
      // Next stays disabled while a save runs, so it can't be pressed again until that save ends.
      SetupStep.Review -> !isSaving
    }
}
