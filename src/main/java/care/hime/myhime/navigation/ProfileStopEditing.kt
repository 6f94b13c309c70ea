package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Đóng editor Profile. */
internal class ProfileStopEditing(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        // Takes no field, unlike ProfileStartEditing, and delegates closing to the view model.
        receiver.stopEditing()
    }
}
