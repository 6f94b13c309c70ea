/*
 * Stand-in for the USB mass-storage library me.jahnen.libaums and the USB drive (see
 * UsbMassStorageDevice.kt for how a drive is chosen): a file or directory on the drive, here a file
 * or directory of the drive's folder on this machine.
 */
package me.jahnen.libaums.core.fs

import java.io.File
import java.io.IOException

interface UsbFile {
    val name: String
    val isDirectory: Boolean
    /** Size in bytes; 0 for a directory. */
    val length: Long

    /** Milliseconds since the epoch. */
    fun lastModified(): Long

    @Throws(IOException::class)
    fun listFiles(): Array<UsbFile>
}

internal class FolderFile(val file: File, val fileSystem: FolderFileSystem) : UsbFile {
    override val name: String get() = file.name
    override val isDirectory: Boolean get() = file.isDirectory
    override val length: Long get() = if (file.isDirectory) 0L else file.length()

    override fun lastModified(): Long = file.lastModified()

    override fun listFiles(): Array<UsbFile> {
        fileSystem.checkOpen()
        val children = file.listFiles() ?: throw IOException("${file.name} is not a readable directory")
        return children.map { FolderFile(it, fileSystem) }.toTypedArray()
    }
}
