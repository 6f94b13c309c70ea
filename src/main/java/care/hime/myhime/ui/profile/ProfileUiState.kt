package care.hime.myhime.ui.profile

import care.hime.myhime.data.Doctor
import care.hime.myhime.data.Profile

/** Состояние экрана «Профиль». */
data class ProfileUiState(
    val profile: Profile? = null,
    val isLoading: Boolean = false,
    val loadError: String? = null,

    /** Какое поле сейчас редактируется; null — сводка, без открытого редактора. */
    val editing: ProfileField? = null,
    val isSaving: Boolean = false,
    val saveError: String? = null,

    /** Список врачей для ProfileField.Doctor; null — ещё не загружался. */
    val doctors: List<Doctor>? = null,
    val isLoadingDoctors: Boolean = false,
    val doctorsError: String? = null,

    /** Одноразовый флаг «сохранено» — показать сообщение ровно один раз. */
    val justSaved: Boolean = false,
)
