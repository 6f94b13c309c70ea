/*
 * Binds a doctor to onSelect as a no-argument action that passes its id.
 */
package care.hime.myhime.ui.components

import care.hime.myhime.data.Doctor

internal class DoctorSelectAction(
    private val onSelect: (Int) -> Unit,
    private val doctor: Doctor,
) : () -> Unit {
    override fun invoke() = onSelect(doctor.id)
}
