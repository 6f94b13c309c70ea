package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel
import care.hime.myhime.ui.onboarding.SetupStep

/** Sửa một bước của luồng thiết lập hồ sơ. */
internal class ProfileSetupEdit(private val receiver: ProfileSetupViewModel) : (SetupStep) -> Unit {
    override fun invoke(setupStep: SetupStep) {
        // The target SetupStep is passed to edit() unchanged, without checks.
        receiver.edit(setupStep)
    }
}
