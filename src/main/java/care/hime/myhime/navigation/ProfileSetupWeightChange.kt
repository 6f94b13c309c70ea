/*
 * Passes the raw weight text to ProfileSetupViewModel.onWeightChange; the wrapper does no parsing
 * of its own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupWeightChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<String, Unit> {
    override fun invoke(weightText: String): Unit = viewModel.onWeightChange(weightText)
}
