/*
 * Describes one doctor by id and name. The profession is nullable and is null when the constructor
 * omits it.
 */
package care.hime.myhime.network

data class DoctorResponse(val id: Int, val name: String, val profession: String? = null)
