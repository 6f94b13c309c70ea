/*
 * Each variant carries the new value for one Profile field, and the sealed interface lets a when
 * over edits be exhaustive.
 */
package care.hime.myhime.data

/** A single profile field with its new value. */
sealed interface ProfileEdit {
    data class Name(val firstName: String, val lastName: String) : ProfileEdit
    data class Sex(val gender: Gender) : ProfileEdit
    data class BirthDate(val date: CalendarDate) : ProfileEdit
    data class Weight(val kg: Double) : ProfileEdit
    data class Height(val cm: Int) : ProfileEdit
    /**
     * Holds a nullable doctor id rather than the Doctor object stored in Profile.
     */
    data class AssignedDoctor(val doctorId: Int?) : ProfileEdit
}
