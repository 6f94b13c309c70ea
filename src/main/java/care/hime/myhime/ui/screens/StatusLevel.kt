package care.hime.myhime.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * File-private, so no other file can refer to this type.
 */
private data class StatusLevel(val text: String, val color: Color, val bg: Color)
