/*
 * Finds a folder named MBD_BIPAP on an attached USB mass-storage device and copies its whole tree
 * into a local ZIP file. findBipapDrive asks for USB permission through a one-shot broadcast when
 * needed, initializes each device and scans every partition's root. It returns the first match,
 * with the device still open and the folder's byte total. zip then streams each file into the
 * archive, reports progress against that total and returns the SHA-256 of the archive bytes as
 * hex, so findBipapDrive has to run first.
 */
package care.hime.myhime.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException
import java.security.DigestOutputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.ensureActive
import me.jahnen.libaums.core.UsbMassStorageDevice
import me.jahnen.libaums.core.fs.UsbFile
import me.jahnen.libaums.core.fs.UsbFileStreamFactory

/**
 * The permission PendingIntent and the receiver's filter both use this action, which is how the
 * receiver picks up the system's reply.
 */
private const val ActionUsbPermission = "care.hime.myhime.USB_PERMISSION"
const val BipapFolderName = "MBD_BIPAP"

/** Reads the MBD_BIPAP folder from a USB/SD OTG mass-storage device and streams it into a local ZIP. */
class BipapUsbSource(context: Context) {
    /**
     * The application context is kept so that the registered receiver does not hold on to an
     * Activity.
     */
    private val context: Context = context.applicationContext
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Throws an Exception whose message depends on why nothing was found; the device in the
     * returned BipapDrive is left open so zip can read from it.
     */
    suspend fun findBipapDrive(): BipapDrive = withContext(Dispatchers.IO) {
        val drives = UsbMassStorageDevice.getMassStorageDevices(context)
        if (drives.isEmpty()) {
            throw Exception("\u0647\u06cc\u0686 \u062d\u0627\u0641\u0638\u0647\u200c\u0627\u06cc \u0628\u0647 \u06af\u0648\u0634\u06cc \u0648\u0635\u0644 \u0646\u06cc\u0633\u062a. \u06a9\u0627\u0631\u062a SD \u0631\u0627 \u0628\u0627 \u0631\u0627\u0628\u0637 OTG \u0648\u0635\u0644 \u06a9\u0646\u06cc\u062f.")
        }

        // These flags choose the final message: one drive with permission denied plus another
        // whose init throws leaves sawPartition false and needsPermission true, which selects the
        // first branch.
        var needsPermission = false
        var sawPartition = false

        for (drive in drives) {
            // A denied or dismissed request skips this drive but records the reason for the error
            // message.
            if (!drive.usbDevice.requestPermission()) {
                needsPermission = true
                continue
            }

            try {
                drive.init()
                if (drive.partitions.isNotEmpty()) sawPartition = true

                for (partition in drive.partitions) {
                    val fileSystem = partition.fileSystem
                    // Only the root directory is searched, with a case-insensitive name match; the
                    // first match on the first partition that has one wins.
                    val bipapFolder = fileSystem.rootDirectory.listFiles()
                        .firstOrNull { it.isDirectory && it.name.equals(BipapFolderName, ignoreCase = true) }

                    if (bipapFolder != null) {
                        // The size is summed now so that zip can turn copied bytes into a
                        // fraction.
                        return@withContext BipapDrive(drive, fileSystem, bipapFolder, bipapFolder.totalSize())
                    }
                }
            } catch (cancelled: CancellationException) {
                drive.close()
                throw cancelled
            } catch (ignored: Exception) {
            }
            // This is reached only when no folder was returned from this drive.
            drive.close()
        }

        throw Exception(
            when {
                !sawPartition && needsPermission -> "\u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062d\u0627\u0641\u0638\u0647 USB \u062f\u0627\u062f\u0647 \u0646\u0634\u062f."
                !sawPartition -> "\u062d\u0627\u0641\u0638\u0647 \u0645\u062a\u0635\u0644 \u0642\u0627\u0628\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0646\u06cc\u0633\u062a. \u0641\u0631\u0645\u062a \u06a9\u0627\u0631\u062a \u0628\u0627\u06cc\u062f FAT32 \u0628\u0627\u0634\u062f."
                else -> "\u067e\u0648\u0634\u0647 MBD_BIPAP \u0631\u0648\u06cc \u062d\u0627\u0641\u0638\u0647 \u0645\u062a\u0635\u0644 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f."
            },
        )
    }

    /**
     * The root entry is always named BipapFolderName, so a.txt inside a card folder named
     * mbd_bipap is stored as MBD_BIPAP/a.txt.
     */
    suspend fun zip(drive: BipapDrive, target: File, onProgress: (Float) -> Unit): String =
        withContext(Dispatchers.IO) {
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(64 * 1024)
            var copiedBytes = 0L

            // Walks the tree depth-first and checks for cancellation at every node; children are
            // sorted by name, so the same tree gives the same entry order.
            fun addEntry(zip: ZipOutputStream, file: UsbFile, path: String) {
                coroutineContext.ensureActive()
                if (file.isDirectory) {
                    val children = file.listFiles().sortedBy { it.name }
                    // An empty directory gets an explicit entry ending in a slash, because
                    // otherwise it would leave no trace in the archive.
                    if (children.isEmpty()) {
                        zip.putNextEntry(ZipEntry("$path/"))
                        zip.closeEntry()
                    } else {
                        children.forEach { addEntry(zip, it, "$path/${it.name}") }
                    }
                    return
                }

                // Non-positive timestamps are skipped, so the entry keeps the stream's default
                // time.
                zip.putNextEntry(ZipEntry(path).apply { file.lastModified().takeIf { it > 0 }?.let { time = it } })
                UsbFileStreamFactory.createBufferedInputStream(file, drive.fileSystem).use { input ->
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        zip.write(buffer, 0, read)
                        copiedBytes += read
                        // With totalBytes 4,000,000 and 1,000,000 copied, progress is 0.25; a zero
                        // total skips reporting, and the cap holds if files grew after sizing.
                        if (drive.totalBytes > 0) {
                            onProgress((copiedBytes.toFloat() / drive.totalBytes).coerceAtMost(1f))
                        }
                    }
                }
                zip.closeEntry()
            }

            try {
                // The digest sees the compressed bytes as they are written, and use closes the
                // stream before hashing, so the central directory is part of the hash.
                ZipOutputStream(DigestOutputStream(target.outputStream().buffered(), digest)).use {
                    addEntry(it, drive.folder, BipapFolderName)
                }
            } catch (error: IOException) {
                // Any IOException from the device or the target file is rethrown with this fixed
                // message.
                throw Exception("\u062e\u0648\u0627\u0646\u062f\u0646 \u0641\u0627\u06cc\u0644\u200c\u0647\u0627 \u0627\u0632 \u062d\u0627\u0641\u0638\u0647 USB \u0628\u0627 \u062e\u0637\u0627 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f. \u0627\u062a\u0635\u0627\u0644 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.")
            }

            // The 32-byte SHA-256 becomes 64 lowercase hex characters.
            digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
        }

    /**
     * Directories add up their children and files give their length, so an empty directory counts
     * as 0.
     */
    private fun UsbFile.totalSize(): Long =
        if (isDirectory) listFiles().sumOf { it.totalSize() } else length

    /**
     * Suspends until the system answers, returning the granted extra, or false if the extra is
     * absent.
     */
    private suspend fun UsbDevice.requestPermission(): Boolean {
        if (usbManager.hasPermission(this)) return true

        return suspendCancellableCoroutine { continuation ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    // The receiver removes itself on the first reply; runCatching absorbs the
                    // error if cancellation already removed it.
                    runCatching { context.unregisterReceiver(this) }
                    if (continuation.isActive) {
                        continuation.resume(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    }
                }
            }

            // The receiver is registered before requestPermission is called so that a fast reply
            // is not missed.
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(ActionUsbPermission),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            continuation.invokeOnCancellation { runCatching { context.unregisterReceiver(receiver) } }

            // From Android 12 a PendingIntent must declare its mutability, and it has to be
            // mutable so the system can add EXTRA_PERMISSION_GRANTED.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val permissionIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(ActionUsbPermission).setPackage(context.packageName),
                flags,
            )
            usbManager.requestPermission(this, permissionIntent)
        }
    }
}
