/*
 * Exposes ReportsViewModel.dismissUpload as a no-argument callback, calling it once per
 * invocation.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportsViewModel

internal class ReportsDismissUpload(
    private val viewModel: ReportsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissUpload()
    }
}
