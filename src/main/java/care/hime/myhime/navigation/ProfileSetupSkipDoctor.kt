package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Bỏ qua chọn bác sĩ. */
internal class ProfileSetupSkipDoctor(private val receiver: ProfileSetupViewModel) : () -> Unit {
    override fun invoke() {
        // Calls skipDoctor() rather than next(), so skipping is handled separately.
        receiver.skipDoctor()
    }
}
