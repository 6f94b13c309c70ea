/*
 * Exposes ReportDetailViewModel.loadRawSignalsIfNeeded as a no-argument callback that adds no
 * condition of its own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportDetailViewModel

internal class ReportDetailLoadRawSignalsIfNeeded(
    private val viewModel: ReportDetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadRawSignalsIfNeeded()
    }
}
