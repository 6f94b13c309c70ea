package care.hime.myhime.data

/** AHI value with its min and max. */
data class Ahi(val min: Float, val max: Float, val value: Float)
