/*
 * Exposes the doctor-list load as a () -> Unit value, so each invocation calls loadDoctors once.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Loads the doctor list. */
internal class ProfileLoadDoctors(private val viewModel: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadDoctors()
    }
}
