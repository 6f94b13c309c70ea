/*
 * Summary metrics where each field is nullable, so missing values stay null.
 */
package care.hime.myhime.data

data class PatientSummary(
    val ahi: Ahi?,
    val respiratoryRate: Float?,
    val apneaCount: Int?,
    val therapy: Therapy?,
    val notice: Notice?,
)
