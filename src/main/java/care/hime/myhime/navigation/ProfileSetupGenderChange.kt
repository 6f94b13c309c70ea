/*
 * Forwards each chosen Gender unchanged to ProfileSetupViewModel.onGenderChange, so the view model
 * can be passed as a plain callback.
 */
package care.hime.myhime.navigation

import care.hime.myhime.data.Gender
import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupGenderChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<Gender, Unit> {
    override fun invoke(gender: Gender): Unit = viewModel.onGenderChange(gender)
}
