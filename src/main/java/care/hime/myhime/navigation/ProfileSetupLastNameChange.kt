/*
 * Forwards each last-name text change, exactly as received, to the profile setup view model.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupLastNameChange(private val viewModel: ProfileSetupViewModel) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onLastNameChange(name)
    }
}
