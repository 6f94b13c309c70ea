/*
 * Exposes ProfileSetupViewModel.loadDoctors as a no-argument callback, calling it once per
 * invocation.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupLoadDoctors(
    private val viewModel: ProfileSetupViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadDoctors()
    }
}
