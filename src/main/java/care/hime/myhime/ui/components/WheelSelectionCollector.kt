/*
 * Passes the wheel's settled index to the latest onSelected, reading it from (scrolling, index)
 * pairs.
 */
package care.hime.myhime.ui.components

import androidx.compose.runtime.State

import kotlin.ranges.coerceIn

import kotlinx.coroutines.flow.FlowCollector

internal class WheelSelectionCollector<T>(
    private val currentOnSelected: State<(Int) -> Unit>,
    private val currentSize: State<Int>,
) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
        val (scrolling, raw) = value
        if (!scrolling) {
            // Nothing is sent while scrolling; the index is clamped into the list, so 9 with size
            // 5 gives 4.
            currentOnSelected.value(raw.coerceIn(0, currentSize.value - 1))
        }
    }
}
