package care.hime.myhime.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * File-private; data-class equality compares text and both colors.
 */
private data class StatusStyle(val text: String, val content: Color, val background: Color)
