package care.hime.myhime.data

/**
 * A prescribed pressure: fixed, a range, or EPAP with an IPAP min/max.
 */
sealed interface Pressures {
    /** A single prescribed value. */
    data class Fixed(val value: Float) : Pressures
    /** A min/max range. */
    data class Range(val min: Float, val max: Float) : Pressures
    /** EPAP plus an IPAP min/max. */
    data class Tvaps(val epap: Float, val ipapMin: Float, val ipapMax: Float) : Pressures
}
