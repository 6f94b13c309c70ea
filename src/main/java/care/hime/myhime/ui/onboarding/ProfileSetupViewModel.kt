package care.hime.myhime.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.data.TokenStore
import care.hime.myhime.data.ValidationException
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.ui.components.formatKg
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One-time post-registration profile completion. */
class ProfileSetupViewModel : ViewModel() {
    private val repository = ProfileRepository(NetworkModule.patientApi)
    private val tokenStore = NetworkModule.tokenStore

    private val _uiState = MutableStateFlow(ProfileSetupUiState())
    val uiState: StateFlow<ProfileSetupUiState> = _uiState.asStateFlow()

    /** The doctor the server already has; an assigned-doctor edit is only
     *  sent when the chosen doctor differs from it. */
    private var serverDoctorId: Int? = null

    init {
        prefill()
        loadDoctors()
    }

    private fun prefill() {
        viewModelScope.launch {
            // Prefill from the live profile; an unanswered field stays blank
            // rather than guessed. A failed fetch leaves the screen empty + editable.
            val profile = runCatching { repository.profile() }.getOrNull()
            // Stays null if the fetch failed, which makes the doctor comparison in save() treat
            // any choice as a change.
            serverDoctorId = profile?.doctor?.id
            _uiState.update { state ->
                if (profile == null) {
                    state.copy(
                        isPrefilling = false,
                    )
                } else {
                    state.copy(
                        isPrefilling = false,
                        firstName = profile.firstName,
                        lastName = profile.lastName,
                        gender = profile.gender,
                        birthDate = profile.birthDate?.let(Jalali::fromGregorian)
                            ?: state.birthDate,
                        heightText = profile.heightCm?.toString() ?: "",
                        weightText = profile.weightKg?.formatKg() ?: "",
                        doctorId = profile.doctor?.id,
                    )
                }
            }
        }
    }

    /** Ignored while a load is already in flight. */
    fun loadDoctors() {
        if (_uiState.value.isLoadingDoctors) return
        _uiState.update { it.copy(isLoadingDoctors = true, doctorsError = null) }
        viewModelScope.launch {
            val result = runCatching { repository.doctors() }
            _uiState.update {
                it.copy(
                    doctors = result.getOrDefault(it.doctors),
                    isLoadingDoctors = false,
                    doctorsError = result.exceptionOrNull()?.message,
                )
            }
        }
    }

    fun onFirstNameChange(value: String) = _uiState.update { it.copy(firstName = value) }
    fun onLastNameChange(value: String) = _uiState.update { it.copy(lastName = value) }
    fun onGenderChange(value: Gender) = _uiState.update { it.copy(gender = value) }
    fun onBirthDateChange(value: CalendarDate) = _uiState.update { it.copy(birthDate = value) }
    fun onHeightChange(value: String) = _uiState.update { it.copy(heightText = value) }
    fun onWeightChange(value: String) = _uiState.update { it.copy(weightText = value) }
    fun onDoctorChange(id: Int?) = _uiState.update { it.copy(doctorId = id) }

    fun next() {
        val state = _uiState.value
        if (!state.canContinue) return
        if (state.step == SetupStep.Review) {
            save()
            return
        }
        // Editing from the review screen returns there directly, instead of
        // walking every intermediate step again.
        val nextStep = if (state.returnToReview) SetupStep.Review else SetupStep.entries[state.step.ordinal + 1]
        _uiState.update { it.copy(step = nextStep, movingForward = true, returnToReview = false, saveError = null) }
    }

    /** The doctor step is skippable: continues with no doctor chosen rather
     *  than the Continue button's current selection. */
    fun skipDoctor() {
        // The doctor is cleared before next() so that a save triggered from here never includes
        // the earlier selection.
        _uiState.update { it.copy(doctorId = null) }
        next()
    }

    fun edit(step: SetupStep) =
        _uiState.update { it.copy(step = step, movingForward = false, returnToReview = true, saveError = null) }

    /** @return true if back was consumed by the wizard, false to let the
     *  system handle it. */
    fun back(): Boolean {
        val state = _uiState.value
        // Back is swallowed while saving so the step can't change under an in-flight update.
        if (state.isSaving) return true
        val previous = when {
            // A step opened from Review goes back to Review, not to the step before it.
            state.returnToReview -> SetupStep.Review
            // On the first step, back is left to the system.
            state.step == SetupStep.entries.first() -> return false
            else -> SetupStep.entries[state.step.ordinal - 1]
        }
        _uiState.update { it.copy(step = previous, movingForward = false, returnToReview = false, saveError = null) }
        return true
    }

    private fun save() {
        val state = _uiState.value
        // If height or weight doesn't parse, nothing is sent and isSaving stays false, so the
        // review screen remains as it was.
        val height = state.heightCm ?: return
        val weight = state.weightKg ?: return
        val edits = buildList {
            add(ProfileEdit.Name(state.firstName.trim(), state.lastName.trim()))
            add(ProfileEdit.Sex(state.gender))
            add(ProfileEdit.BirthDate(state.birthDateGregorian))
            add(ProfileEdit.Height(height))
            add(ProfileEdit.Weight(weight))
            // Also sends a null doctor when the patient clears one the server had. If the profile
            // fetch failed, serverDoctorId is null, so any chosen doctor is sent.
            if (state.doctorId != serverDoctorId) add(ProfileEdit.AssignedDoctor(state.doctorId))
        }
        // isSaving is set before the launch, so back() blocks at once.
        _uiState.update { it.copy(isSaving = true, saveError = null) }
        viewModelScope.launch {
            try {
                repository.update(edits)
                // Clear the pending-setup flag. Awaited, so a storage failure
                // surfaces as a save error like any other failure.
                tokenStore.setProfileSetupPending(false)
                _uiState.update { it.copy(isSaving = false, isFinished = true) }
            } catch (e: ValidationException) {
                // The first rejected field with a known step decides where the patient is sent;
                // unmapped fields leave them on the review screen with only the message.
                val step = e.fields.firstNotNullOfOrNull(::stepForField)
                _uiState.update {
                    if (step == null) {
                        it.copy(isSaving = false, saveError = e.message)
                    } else {
                        // returnToReview is set so that Continue after the correction comes
                        // straight back to Review.
                        it.copy(
                            step = step,
                            movingForward = false,
                            returnToReview = true,
                            isSaving = false,
                            saveError = e.message,
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, saveError = e.message) }
            }
        }
    }

    /** Maps a server field name back to the wizard step it corresponds to, so
     *  a server-side rejection can route the patient to the right screen. */
    private fun stepForField(field: String): SetupStep? = when (field) {
        "fa_first_name", "fa_last_name" -> SetupStep.Name
        "gender" -> SetupStep.Gender
        "date_of_birth" -> SetupStep.BirthDate
        "height", "weight" -> SetupStep.Body
        "doctor_id" -> SetupStep.Doctor
        else -> null
    }
}

/** The onboarding's question steps: every step but the final Review. */
val QuestionSteps = SetupStep.entries.filter { it != SetupStep.Review }
