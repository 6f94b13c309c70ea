package care.hime.myhime.navigation

import care.hime.myhime.ui.profile.ProfileViewModel

/** Load profile nếu cần. */
internal class ProfileLoadIfNeeded(private val receiver: ProfileViewModel) : () -> Unit {
    /**
     * Whether loading actually happens is decided inside loadIfNeeded(), not here.
     */
    override fun invoke() {
        receiver.loadIfNeeded()
    }
}
