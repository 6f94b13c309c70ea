package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Load DS bác sĩ. */
internal class ProfileLoadDoctors(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        // The doctor list is loaded through its own call, separate from load().
        receiver.loadDoctors()
    }
}
