package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Load profile. */
internal class ProfileLoad(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() {
        // Unlike ProfileLoadIfNeeded, this calls load() on every invocation.
        receiver.load()
    }
}
