/*
 * Exposes ReportsViewModel.startUpload as a no-argument callback, calling it once per invocation.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.reports.ReportsViewModel

internal class ReportsStartUpload(
    private val viewModel: ReportsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.startUpload()
    }
}
