package care.hime.myhime.ui.components

import androidx.compose.runtime.Composable

@Suppress("TestFunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsHimeBottomBarKt {
    /**
     * Bottom bar with Home selected and a no-op onTabSelected, so taps change nothing.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val `lambda-1373958716`: @Composable () -> Unit = {
        HimeBottomBar(
            selectedTab = HimeTab.Home,
            onTabSelected = {},
        )
    }

    /**
     * Empty content that draws nothing when invoked.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val `lambda-2060455166`: @Composable () -> Unit = {
    }
}
