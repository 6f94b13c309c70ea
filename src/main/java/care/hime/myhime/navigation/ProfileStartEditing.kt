/*
 * Forwards the chosen ProfileField to startEditing, so callers that know only the field can begin
 * editing it without holding the view model.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileViewModel

/** Edits one item of the personal details. */
internal class ProfileStartEditing(private val viewModel: ProfileViewModel) : (ProfileField) -> Unit {
    override fun invoke(profileField: ProfileField) {
        viewModel.startEditing(profileField)
    }
}
