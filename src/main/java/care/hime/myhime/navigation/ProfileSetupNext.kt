package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Moves to the next step of the profile setup flow. */
internal class ProfileSetupNext(private val viewModel: ProfileSetupViewModel) : () -> Unit {
    override fun invoke() {
        // Which step comes next is decided in next(). This only forwards the call.
        viewModel.next()
    }
}
