/*
 * Exposes ReportsViewModel.refreshIfStale as a no-argument callback that adds no condition of its
 * own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportsViewModel

internal class ReportsRefreshIfStale(
    private val viewModel: ReportsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refreshIfStale()
    }
}
