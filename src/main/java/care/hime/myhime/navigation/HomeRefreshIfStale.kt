/*
 * Exposes HomeViewModel.refreshIfStale as a no-argument callback that adds no condition of its
 * own.
 */
package care.hime.myhime.navigation

import care.hime.myhime.ui.home.HomeViewModel

internal class HomeRefreshIfStale(
    private val viewModel: HomeViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refreshIfStale()
    }
}
