package care.hime.myhime.ui.home

import care.hime.myhime.data.DeviceData
import care.hime.myhime.data.PatientSummary
import care.hime.myhime.data.PersonalData

/** The Home screen's personal, device and summary data, plus a single load flag and error. */
data class HomeUiState(
    val personal: PersonalData? = null,
    val device: DeviceData? = null,
    val summary: PatientSummary? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
