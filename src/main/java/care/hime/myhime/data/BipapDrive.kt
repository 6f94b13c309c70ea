package care.hime.myhime.data

import java.io.Closeable

import me.jahnen.libaums.core.UsbMassStorageDevice
import me.jahnen.libaums.core.fs.FileSystem
import me.jahnen.libaums.core.fs.UsbFile

/**
 * A BiPAP mounted over USB Mass Storage. Holds the device and file system handle
 * and must be [close]d when done.
 */
class BipapDrive(
    private val device: UsbMassStorageDevice,
    internal val fileSystem: FileSystem,
    internal val folder: UsbFile,
    val totalBytes: Long,
) : Closeable {
    /**
     * Closing the device also ends access through fileSystem and folder.
     */
    override fun close() = device.close()
}
