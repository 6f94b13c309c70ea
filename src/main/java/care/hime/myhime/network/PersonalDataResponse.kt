package care.hime.myhime.network

/** The name the dashboard greets the patient with, and their gender as the server spells it. */
data class PersonalDataResponse(
    val name: String,
    val gender: String? = null,
)
