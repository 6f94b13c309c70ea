package care.hime.myhime.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Colors for a single notice, visible only within this file.
 */
private data class NoticeColors(
    val background: Color,
    val border: Color,
    val content: Color,
)
