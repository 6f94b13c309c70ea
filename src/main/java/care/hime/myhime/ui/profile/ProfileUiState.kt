package care.hime.myhime.ui.profile

import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Profile

/** State of the Profile screen. */
data class ProfileUiState(
    val profile: Profile? = null,
    val isLoading: Boolean = false,
    val loadError: String? = null,

    /** The field being edited; null shows the summary with no editor open. */
    val editing: ProfileField? = null,
    val isSaving: Boolean = false,
    val saveError: String? = null,

    /** Doctor list for ProfileField.Doctor; null until it is loaded. */
    val doctors: List<Doctor>? = null,
    val isLoadingDoctors: Boolean = false,
    val doctorsError: String? = null,

    /** One-shot "saved" flag, so the message shows exactly once. */
    val justSaved: Boolean = false,
)
