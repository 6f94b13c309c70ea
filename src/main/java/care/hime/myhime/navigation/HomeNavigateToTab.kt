/*
 * Wraps the held NavController as a one-argument callback that passes each selected HimeTab
 * straight to navigateToTab.
 */
package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

internal class HomeNavigateToTab(
    private val navController: NavController,
) : Function1<HimeTab, Unit> {
    override fun invoke(selectedTab: HimeTab) {
        navController.navigateToTab(selectedTab)
    }
}
