/*
 * Draws one doctor row of a lazy list by index, as a DoctorOption marked selected when its id
 * equals selectedId.
 */
package care.hime.myhime.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import care.hime.myhime.data.Doctor

class DoctorItemContent(
    private val items: List<Any?>,
    private val selectedId: Int?,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val doctor = items[index] as Doctor
        // Remembering the action keyed on onSelect and doctor keeps the same instance across
        // recompositions.
        DoctorOption(
            doctor.name,
            doctor.profession,
            selectedId == doctor.id,
            remember(onSelect, doctor) { DoctorSelectAction(onSelect, doctor) },
        )
    }
}
