/*
 * Holds three float values: a value together with its min and max.
 */
package care.hime.myhime.network

data class AhiResponse(
    val min: Float,
    val max: Float,
    val value: Float
)
