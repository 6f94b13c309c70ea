package care.hime.myhime.data

import java.util.Locale

/**
 * CPAP/BiPAP therapy mode for a device. `fromServer` compares letters only, so it
 * tolerates both spaced and unspaced server spellings: "BiPAP-S"/"BIPAP S" → BipapS,
 * "BiPAP-ST"/"BIPAP ST" → BipapSt, "TVAPS" → Tvaps, plus CPAP/APAP.
 */
enum class TherapyMode(val label: String) {
    Cpap("CPAP"),
    Apap("APAP"),
    BipapS("BiPAP-S"),
    BipapT("BiPAP-T"),
    BipapSt("BiPAP-ST"),
    /**
     * Labels must stay distinct once reduced to letters, because the first match wins.
     */
    Tvaps("TVAPS");

    companion object {
        fun fromServer(raw: String?): TherapyMode? {
            // Null input, or a spelling that matches no label, gives null.
            val norm = raw?.uppercase(Locale.ROOT)?.filter { it.isLetter() } ?: return null
            return entries.firstOrNull { it.label.uppercase(Locale.ROOT).filter(Char::isLetter) == norm }
        }
    }
}
