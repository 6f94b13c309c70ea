/*
 * Exposes ReportDetailViewModel.loadLatestSummaryIfNeeded as a no-argument callback; the wrapper
 * adds no condition of its own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportDetailViewModel

internal class ReportDetailLoadLatestSummaryIfNeeded(
    private val viewModel: ReportDetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadLatestSummaryIfNeeded()
    }
}
