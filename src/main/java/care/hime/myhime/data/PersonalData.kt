/*
 * The patient's name plus a gender that is never null.
 */
package care.hime.myhime.data

data class PersonalData(
    val name: String,
    val gender: Gender,
)
