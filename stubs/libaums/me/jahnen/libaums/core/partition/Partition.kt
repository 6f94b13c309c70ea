/*
 * Stand-in for the USB mass-storage library me.jahnen.libaums and the USB drive (see
 * UsbMassStorageDevice.kt for how a drive is chosen): the one FAT32 partition of a drive.
 */
package me.jahnen.libaums.core.partition

import me.jahnen.libaums.core.fs.FileSystem

class Partition internal constructor(val fileSystem: FileSystem)
