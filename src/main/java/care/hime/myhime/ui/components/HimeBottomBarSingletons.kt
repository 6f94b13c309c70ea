package care.hime.myhime.ui.components

import androidx.compose.runtime.Composable

@Suppress("TestFunctionName", "ktlint:standard:function-naming")
internal object HimeBottomBarSingletons {
    /**
     * Bottom bar with Home selected and a no-op onTabSelected, so taps change nothing.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val homeSelectedPreview: @Composable () -> Unit = {
        HimeBottomBar(
            selectedTab = HimeTab.Home,
            onTabSelected = {},
        )
    }

    /**
     * Empty content that draws nothing when invoked.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val emptyContent: @Composable () -> Unit = {
    }
}
