/*
 * Keeps composable lambdas in one object, so each is built once and the same instance is reused on
 * every recomposition. Icon lambdas tint with loginPrimary and apply the caller's Modifier, while
 * the preview lambdas render HomeScreen with a no-op callback.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.home.HomeUiState
import care.hime.myhime.ui.theme.loginPrimary

// Shared composable lambdas used by HomeScreen and its previews.
internal object HomeScreenSingletons {
    val pressureIcon: @Composable (Modifier) -> Unit = { PressureIcon(loginPrimary, it) }
    val apneaIcon: @Composable (Modifier) -> Unit = { ApneaIcon(loginPrimary, it) }
    val lungsIcon: @Composable (Modifier) -> Unit = { LungsIcon(loginPrimary, it) }
    /**
     * Takes no Modifier because the size is fixed at 24dp here.
     */
    val bellIcon: @Composable () -> Unit = { BellIcon(loginPrimary, Modifier.size(24.dp)) }
    /**
     * The RowScope receiver lets this fill a Row content slot.
     */
    val retryLabel: @Composable RowScope.() -> Unit = { Text(text = "تلاش دوباره", color = loginPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
    val homePreview: @Composable () -> Unit = { HomeScreen(SampleState, {}) }
    /**
     * Sets only errorMessage, so every other field keeps its default.
     */
    val homeErrorPreview: @Composable () -> Unit = { HomeScreen(HomeUiState(errorMessage = "اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید."), {}) }
}
