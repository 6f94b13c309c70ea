package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Báo thông báo "Đã lưu" đã hiển thị. */
internal class ProfileSavedMessageShown(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        // Call this once the saved message has been displayed on screen.
        receiver.onSavedMessageShown()
    }
}
