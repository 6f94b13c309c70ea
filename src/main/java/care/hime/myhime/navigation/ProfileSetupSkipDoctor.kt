/*
 * Turns skipDoctor into a no-argument callback, leaving what skipping does to the view model.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Skips choosing a doctor. */
internal class ProfileSetupSkipDoctor(private val viewModel: ProfileSetupViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.skipDoctor()
    }
}
