/*
 * Exposes ReportsViewModel.refresh as a no-argument callback, calling it unconditionally each
 * time.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportsViewModel

internal class ReportsRefresh(
    private val viewModel: ReportsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}
