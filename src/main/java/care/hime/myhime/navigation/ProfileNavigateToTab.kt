/*
 * Binds the controller so that tab-bar callbacks pass only the chosen tab, and each call forwards
 * that tab to navigateToTab.
 */
package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

/** Switches the bottom tab through `navigateToTab`. */
internal class ProfileNavigateToTab(private val navController: NavController) : (HimeTab) -> Unit {
    override fun invoke(tab: HimeTab) {
        navController.navigateToTab(tab)
    }
}
