package care.hime.myhime.data

/**
 * The user's profile fields. Weight is in kilograms, height in centimetres.
 */
data class Profile(
    val firstName: String,
    val lastName: String,
    val gender: Gender,
    val birthDate: CalendarDate?,
    val weightKg: Double?,
    val heightCm: Int?,
    val doctor: Doctor?,
) {
    /**
     * Blank names are skipped, so there is no stray space; if both are blank the result is an
     * empty string.
     */
    val fullName: String get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    /** Height/weight BMI, when both are known */
    val bmi: Double?
        get() {
            val h = heightCm?.takeIf { it > 0 } ?: return null
            val w = weightKg ?: return null
            // E.g. 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.9.
            val meters = h / 100.0
            return w / (meters * meters)
        }
}
