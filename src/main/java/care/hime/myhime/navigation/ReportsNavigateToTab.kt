/*
 * Wraps the held NavController as a callback that forwards each selected HimeTab to navigateToTab,
 * unchanged.
 */
package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

internal class ReportsNavigateToTab(
    private val navController: NavController,
) : Function1<HimeTab, Unit> {
    override fun invoke(selectedTab: HimeTab) {
        navController.navigateToTab(selectedTab)
    }
}
