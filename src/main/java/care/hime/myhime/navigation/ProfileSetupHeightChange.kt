/*
 * Passes the raw height text to ProfileSetupViewModel.onHeightChange; the wrapper does no parsing
 * of its own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupHeightChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<String, Unit> {
    override fun invoke(heightText: String): Unit = viewModel.onHeightChange(heightText)
}
