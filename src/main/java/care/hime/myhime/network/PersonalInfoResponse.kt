package care.hime.myhime.network

/**
 * The patient's editable profile; every field may be missing while the profile is unfilled.
 */
data class PersonalInfoResponse(
    val fa_first_name: String? = null,
    val fa_last_name: String? = null,
    val gender: String? = null,
    val date_of_birth: String? = null,
    val weight: Double? = null,
    val height: Int? = null,
    val doctor: DoctorResponse? = null,
)
