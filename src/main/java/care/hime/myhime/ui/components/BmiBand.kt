package care.hime.myhime.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Keep entries in ascending upper order, because of() returns the first band whose upper exceeds
 * bmi: 24.9 gives Normal, 25.0 gives Over.
 */
enum class BmiBand(val label: String, val color: Color, val upper: Double) {
    Under("کمبود وزن", Color(0xFF4F8FD6), 18.5),
    Normal("وزن طبیعی", Color(0xFF2FAF6A), 25.0),
    Over("اضافه وزن", Color(0xFFE9A020), 30.0),
    Obese("چاقی", Color(0xFFE5484D), 40.0);

    companion object {
        // Values at or above the last upper bound still count as Obese.
        fun of(bmi: Double): BmiBand = entries.firstOrNull { bmi < it.upper } ?: Obese
    }
}
