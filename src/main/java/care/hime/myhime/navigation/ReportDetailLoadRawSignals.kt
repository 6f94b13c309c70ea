/*
 * Exposes ReportDetailViewModel.loadRawSignals as a no-argument callback, calling it
 * unconditionally on each invocation.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportDetailViewModel

internal class ReportDetailLoadRawSignals(
    private val viewModel: ReportDetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadRawSignals()
    }
}
