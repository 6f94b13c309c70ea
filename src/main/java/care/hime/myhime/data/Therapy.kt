/*
 * Pairs a therapy mode with pressure settings, which may be null.
 */
package care.hime.myhime.data

data class Therapy(
    val mode: TherapyMode,
    val pressures: Pressures?,
)
