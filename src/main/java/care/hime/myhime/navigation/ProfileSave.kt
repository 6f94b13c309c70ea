/*
 * Lets a caller save by invoking this with a ProfileEdit, which is passed unchanged to the view
 * model's save.
 */
package care.hime.myhime.navigation

import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.ui.profile.ProfileViewModel

/** Profile Save. */
internal class ProfileSave(private val viewModel: ProfileViewModel) : (ProfileEdit) -> Unit {
    override fun invoke(profileEdit: ProfileEdit) {
        viewModel.save(profileEdit)
    }
}
