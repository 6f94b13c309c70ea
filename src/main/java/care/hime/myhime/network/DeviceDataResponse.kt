/*
 * Pairs a device serial number with its usage hours, stored as a Double.
 */
package care.hime.myhime.network

data class DeviceDataResponse(
    val serial_number: String,
    val usage_hour: Double
)
