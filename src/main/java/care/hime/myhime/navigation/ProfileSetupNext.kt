package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Sang bước kế tiếp của luồng thiết lập hồ sơ. */
internal class ProfileSetupNext(private val receiver: ProfileSetupViewModel) : () -> Unit {
    override fun invoke() {
        // Which step comes next is decided in next(). This only forwards the call.
        receiver.next()
    }
}
