package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileViewModel

/** Chỉnh sửa mục thông tin cá nhân. */
internal class ProfileStartEditing(private val receiver: ProfileViewModel) : (ProfileField) -> Unit {
    override fun invoke(profileField: ProfileField) {
        // Forwards the chosen field unchanged, so one instance serves every field.
        receiver.startEditing(profileField)
    }
}
