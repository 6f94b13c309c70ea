package care.hime.myhime.data

/** A treating doctor from the clinic's list; profession is null when the server leaves it blank. */
data class Doctor(
    val id: Int,
    val name: String,
    val profession: String?,
)
