package care.hime.myhime.navigation

import care.hime.myhime.ui.onboarding.ProfileSetupViewModel

/** Xử lý Back trong luồng thiết lập hồ sơ; trả về kết quả của `back()`. */
internal class ProfileSetupBack(private val receiver: ProfileSetupViewModel) : () -> Boolean {
    override fun invoke(): Boolean {
        // The Boolean from back() is returned to the caller unchanged.
        return receiver.back()
    }
}
