package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/**
 * A null doctor id is forwarded as is, not filtered out.
 */
internal class OnDoctorChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<Int?, Unit> {
    override fun invoke(p1: Int?): Unit = viewModel.onDoctorChange(p1)
}
