/*
 * Exposes HomeViewModel.refresh as a no-argument callback, calling it unconditionally on each
 * invocation.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.home.HomeViewModel

internal class HomeRefresh(
    private val viewModel: HomeViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}
