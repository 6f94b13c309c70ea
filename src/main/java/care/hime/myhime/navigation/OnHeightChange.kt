package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/**
 * Height arrives as raw text; no parsing or checks happen here.
 */
internal class OnHeightChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String): Unit = viewModel.onHeightChange(p1)
}
