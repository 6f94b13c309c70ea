package care.hime.myhime.navigation

import care.hime.myhime.data.Gender
import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/**
 * Passes the chosen gender straight to the view model, unchanged.
 */
internal class OnGenderChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<Gender, Unit> {
    override fun invoke(p1: Gender): Unit = viewModel.onGenderChange(p1)
}
