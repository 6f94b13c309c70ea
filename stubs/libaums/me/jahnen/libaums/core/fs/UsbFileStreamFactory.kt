/*
 * Stand-in for the USB mass-storage library me.jahnen.libaums and the USB drive (see
 * UsbMassStorageDevice.kt for how a drive is chosen): reads a file of the drive, here from the
 * drive's folder on this machine.
 */
package me.jahnen.libaums.core.fs

import java.io.BufferedInputStream
import java.io.IOException

object UsbFileStreamFactory {
    @JvmStatic
    @Throws(IOException::class)
    fun createBufferedInputStream(file: UsbFile, fs: FileSystem): BufferedInputStream {
        val folderFile = file as FolderFile
        folderFile.fileSystem.checkOpen()
        if (folderFile.isDirectory) throw IOException("${file.name} is a directory")
        return BufferedInputStream(folderFile.file.inputStream())
    }
}
