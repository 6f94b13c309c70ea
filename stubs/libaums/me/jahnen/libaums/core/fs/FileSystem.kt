/*
 * Stand-in for the USB mass-storage library me.jahnen.libaums and the USB drive (see
 * UsbMassStorageDevice.kt for how a drive is chosen): a partition's file system, here a FAT32 one
 * whose files are a folder on this machine.
 */
package me.jahnen.libaums.core.fs

import java.io.File
import java.io.IOException

interface FileSystem {
    val rootDirectory: UsbFile
}

/** The drive's FAT32 file system over [folder]; [closed] once its device is closed. */
internal class FolderFileSystem(folder: File) : FileSystem {
    @Volatile
    var closed = false

    override val rootDirectory: UsbFile = FolderFile(folder, this)

    fun checkOpen() {
        if (closed) throw IOException("The USB device has been closed")
    }
}
