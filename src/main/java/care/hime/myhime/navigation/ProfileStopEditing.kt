/*
 * Wraps stopEditing as a no-argument callback, the counterpart of ProfileStartEditing on the same
 * view model type.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Closes the Profile editor. */
internal class ProfileStopEditing(private val viewModel: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.stopEditing()
    }
}
