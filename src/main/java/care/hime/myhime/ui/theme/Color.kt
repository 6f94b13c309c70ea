package care.hime.myhime.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette: a violet accent on light surfaces, with dark text that stays readable on them.
val loginPrimary = Color(0xFF5B4BC4)
val loginPrimaryLight = Color(0xFFECE9FB)
val loginBackground = Color(0xFFF7F9FC)
val loginSurface = Color(0xFFFFFFFF)
val loginBorder = Color(0xFFD9DEE7)
val loginHeadline = Color(0xFF2D2A5A)
val loginTextMain = Color(0xFF1F2937)
val loginTextSecondary = Color(0xFF586174)
val loginTextMuted = Color(0xFF8A93A3)
val loginError = Color(0xFFD32F2F)
val loginDisabledBg = Color(0xFFE4E7EC)
val loginDisabledText = Color(0xFF8E96A3)
