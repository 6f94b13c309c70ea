package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Handles Back in the profile setup flow; returns the result of `back()`. */
internal class ProfileSetupBack(private val viewModel: ProfileSetupViewModel) : () -> Boolean {
    override fun invoke(): Boolean {
        // The Boolean from back() is returned to the caller unchanged.
        return viewModel.back()
    }
}
