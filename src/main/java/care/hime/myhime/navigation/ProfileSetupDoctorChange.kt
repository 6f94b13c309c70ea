/*
 * Forwards each doctor id, null included, unchanged to ProfileSetupViewModel.onDoctorChange as a
 * one-argument callback.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupDoctorChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<Int?, Unit> {
    override fun invoke(doctorId: Int?): Unit = viewModel.onDoctorChange(doctorId)
}
