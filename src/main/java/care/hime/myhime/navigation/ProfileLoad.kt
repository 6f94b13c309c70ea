/*
 * Adapts the view model's load call into a no-argument function value that can be passed as a
 * callback.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Load profile. */
internal class ProfileLoad(private val viewModel: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
