package care.hime.myhime.ui.components

import androidx.compose.runtime.Composable

@Suppress("TestFunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsHimeBottomBarKt {
    /**
     * Bottom bar with Home selected and a no-op onSelect, so taps change nothing.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val `lambda-1373958716`: @Composable () -> Unit = {
        HimeBottomBar(
            selected = HimeTab.Home,
            onSelect = {},
        )
    }

    /**
     * Empty content that draws nothing when invoked.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val `lambda-2060455166`: @Composable () -> Unit = {
    }
}
