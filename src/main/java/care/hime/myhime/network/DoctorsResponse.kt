/*
 * Wraps a list of DoctorResponse entries in a doctors property.
 */
package care.hime.myhime.network

data class DoctorsResponse(val doctors: List<DoctorResponse>)
