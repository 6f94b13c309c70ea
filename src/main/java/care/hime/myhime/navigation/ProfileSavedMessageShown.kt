package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Reports that the "saved" message has been shown. */
internal class ProfileSavedMessageShown(private val viewModel: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        // Call this once the saved message has been displayed on screen.
        viewModel.onSavedMessageShown()
    }
}
