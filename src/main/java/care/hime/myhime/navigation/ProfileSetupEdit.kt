package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel
import care.hime.myhime.ui.onboarding.SetupStep

/** Edits one step of the profile setup flow. */
internal class ProfileSetupEdit(private val viewModel: ProfileSetupViewModel) : (SetupStep) -> Unit {
    override fun invoke(setupStep: SetupStep) {
        // The target SetupStep is passed to edit() unchanged, without checks.
        viewModel.edit(setupStep)
    }
}
