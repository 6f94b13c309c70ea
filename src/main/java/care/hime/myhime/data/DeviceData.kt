/*
 * Device info in which having a serial number counts as being registered.
 */
package care.hime.myhime.data

data class DeviceData(
    val serialNumber: String?,
    val usageHours: Int?,
) {
    val isRegistered: Boolean get() = serialNumber != null
}
