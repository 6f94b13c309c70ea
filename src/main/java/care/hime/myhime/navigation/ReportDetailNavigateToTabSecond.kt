/*
 * Behaves the same as ReportDetailNavigateToTab: each selected HimeTab goes straight to
 * navigateToTab on the held NavController.
 */
package care.hime.myhime.navigation

import androidx.navigation.NavController
import care.hime.myhime.ui.components.HimeTab

internal class ReportDetailNavigateToTabSecond(
    private val navController: NavController,
) : Function1<HimeTab, Unit> {
    override fun invoke(selectedTab: HimeTab) {
        navController.navigateToTab(selectedTab)
    }
}
