package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

/** Đổi tab dưới qua `navigateToTab`. */
internal class NavigateToTab(private val receiver: NavController) : (HimeTab) -> Unit {
    override fun invoke(tab: HimeTab) {
        // Delegates to navigateToTab, so any back-stack handling for tabs happens there.
        receiver.navigateToTab(tab)
    }
}
