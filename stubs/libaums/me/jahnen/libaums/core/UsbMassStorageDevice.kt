/*
 * Stand-in for the USB mass-storage library me.jahnen.libaums (not served by the registry) and for
 * the USB drive itself. Only the members the app calls are here.
 *
 * Every USB device that Android's UsbManager.getDeviceList() lists (under Robolectric, the devices
 * added with ShadowUsbManager.addOrUpdateUsbDevice) counts as a mass-storage device, in device-name
 * order. After init() it reads as one FAT32 partition whose files are a folder on this machine:
 *
 *   - the folder named by the system property `libaums.root` (or, when that is unset, the
 *     environment variable `LIBAUMS_ROOT`) holds the drives;
 *   - a device's drive is `<root>/<its device name without the leading '/'>`, e.g.
 *     `<root>/dev/bus/usb/001/002` for "/dev/bus/usb/001/002";
 *   - when UsbManager lists exactly one device and that folder does not exist, `<root>` itself is
 *     the drive.
 *
 * The folder is looked up when init() runs; if there is none (no root set, or the folder is
 * missing), init() throws an IOException, as the library does for a drive it cannot read.
 */
package me.jahnen.libaums.core

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import java.io.File
import java.io.IOException
import me.jahnen.libaums.core.fs.FolderFileSystem
import me.jahnen.libaums.core.partition.Partition

class UsbMassStorageDevice private constructor(
    val usbDevice: UsbDevice,
    private val onlyDevice: Boolean,
) {
    /** Empty until [init] succeeds, and again after [close]. */
    var partitions: List<Partition> = emptyList()
        private set

    /** Reads the drive: one FAT32 partition over this device's folder (see the top of this file). */
    @Throws(IOException::class)
    fun init() {
        val folder = driveFolder()
            ?: throw IOException("No folder stands for USB device ${usbDevice.deviceName}: set libaums.root")
        partitions = listOf(Partition(FolderFileSystem(folder)))
    }

    /** Ends access to the drive; files read through its partitions fail from now on. */
    fun close() {
        partitions.forEach { (it.fileSystem as FolderFileSystem).closed = true }
        partitions = emptyList()
    }

    private fun driveFolder(): File? {
        val root = (System.getProperty("libaums.root") ?: System.getenv("LIBAUMS_ROOT"))
            ?.let(::File) ?: return null
        val own = File(root, usbDevice.deviceName.trimStart('/'))
        return when {
            own.isDirectory -> own
            onlyDevice && root.isDirectory -> root
            else -> null
        }
    }

    companion object {
        /** One entry per device that UsbManager lists. */
        @JvmStatic
        fun getMassStorageDevices(context: Context): Array<UsbMassStorageDevice> {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val devices = usbManager.deviceList.values.sortedBy { it.deviceName }
            return devices.map { UsbMassStorageDevice(it, onlyDevice = devices.size == 1) }.toTypedArray()
        }
    }
}
