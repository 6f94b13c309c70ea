/*
 * Adapts ProfileSetupViewModel.onBirthDateChange into a one-argument callback, forwarding each
 * CalendarDate to the view model unchanged.
 */
package care.hime.myhime.navigation

import care.hime.myhime.data.CalendarDate
import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

internal class ProfileSetupBirthDateChange(
    private val viewModel: ProfileSetupViewModel,
) : Function1<CalendarDate, Unit> {
    override fun invoke(birthDate: CalendarDate): Unit = viewModel.onBirthDateChange(birthDate)
}
