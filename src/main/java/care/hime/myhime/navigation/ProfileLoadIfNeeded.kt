/*
 * Passes each invocation straight to loadIfNeeded, which decides whether a load actually happens.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Loads the profile if needed. */
internal class ProfileLoadIfNeeded(private val viewModel: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadIfNeeded()
    }
}
