/*
 * Wraps a request body so an upload reports progress: each write into the real sink passes the
 * running total and the delegate's length to the listener.
 */
package com.synevik.library.utils.upload_download

import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** A request body that reports (bytes written, total bytes) while it is written. */
internal class CountingRequestBody(
    private val delegate: RequestBody,
    private val listener: (written: Long, all: Long) -> Unit
) : RequestBody() {
    override fun contentType() = delegate.contentType()

    override fun contentLength() = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener(written, contentLength())
            }
        }.buffer()
        delegate.writeTo(counting)
        // Pushes the buffered tail through, so the last bytes are sent and counted before writeTo
        // returns.
        counting.flush()
    }
}
