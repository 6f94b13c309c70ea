package care.hime.myhime.ui.components

import androidx.compose.runtime.Composable

internal object HimeBottomBarSingletons {
    /**
     * Bottom bar with Home selected and a no-op onTabSelected, so taps change nothing.
     */
    val homeSelectedPreview: @Composable () -> Unit = {
        HimeBottomBar(
            selectedTab = HimeTab.Home,
            onTabSelected = {},
        )
    }

    /**
     * Empty content that draws nothing when invoked.
     */
    val emptyContent: @Composable () -> Unit = {
    }
}
