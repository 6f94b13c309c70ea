/*
 * Draws one wheel-picker row by index, styling its label by its distance from the centered index
 * held in a shared State.
 */
package care.hime.myhime.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMuted
import care.hime.myhime.ui.theme.loginTextSecondary

import kotlin.math.abs

class WheelItemContent(
    private val items: List<Any?>,
    private val centered: State<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Items must be Strings; any other type throws a ClassCastException here.
        val label = items[index] as String
        // Reading centered.value during composition makes this row recompose when the center
        // moves; for example, index 5 with center 3 gives distance 2.
        val distance = abs(index - centered.value)
        Box(
            modifier = Modifier
                .height(WheelItemHeight)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Only the centered row (distance 0) is larger and bold, at 17 sp rather than 15 sp.
            Text(
                text = label,
                color = when (distance) {
                    // The centered row is drawn in the primary color, its two neighbours in the
                    // secondary one, and all others muted.
                    0 -> loginPrimary
                    1 -> loginTextSecondary
                    else -> loginTextMuted
                },
                fontSize = if (distance == 0) 17.sp else 15.sp,
                fontWeight = if (distance == 0) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
