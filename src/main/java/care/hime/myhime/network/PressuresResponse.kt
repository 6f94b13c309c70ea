package care.hime.myhime.network

/**
 * Prescribed pressures; which fields are set depends on the therapy mode (value for CPAP, min/max
 * for a range, epap with ipap_min/ipap_max for TVAPS).
 */
data class PressuresResponse(
    val value: Float? = null,
    val min: Float? = null,
    val max: Float? = null,
    val epap: Float? = null,
    val ipap_min: Float? = null,
    val ipap_max: Float? = null,
)
