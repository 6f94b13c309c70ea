/*
 * Turns the held NavController into a tab-selection callback, passing each chosen HimeTab straight
 * to navigateToTab.
 */
package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

internal class ReportDetailNavigateToTab(
    private val navController: NavController,
) : Function1<HimeTab, Unit> {
    override fun invoke(selectedTab: HimeTab) {
        navController.navigateToTab(selectedTab)
    }
}
