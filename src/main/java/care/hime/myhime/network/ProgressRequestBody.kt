/*
 * Uploads a file as a request body, asking for up to 64 KiB per read. After each chunk it calls
 * back with the running byte count and the file's length.
 */
package care.hime.myhime.network

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/** Streams [file] as the body and reports bytes written of the total as it goes. */
class ProgressRequestBody(
    private val file: File,
    private val contentType: MediaType,
    private val onProgress: (bytesWritten: Long, total: Long) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType = contentType

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        file.source().use { source ->
            while (true) {
                val read = source.read(sink.buffer, 64 * 1024L)
                if (read == -1L) break
                // Flushing before reporting ties progress to bytes passed on rather than held in
                // the buffer. The callback runs on whatever thread writes the body.
                sink.flush()
                written += read
                onProgress(written, total)
            }
        }
    }
}
