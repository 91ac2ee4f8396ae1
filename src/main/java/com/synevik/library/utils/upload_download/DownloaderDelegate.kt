/*
 * Downloads a file over HTTP on a background thread into cache/downloads. Then, on the main
 * thread, it either passes the file's FileProvider uri and MIME type to the listener (share) or
 * starts a viewer for it. prepare must run before download, and release cancels the running call
 * and drops the listener.
 */
package com.synevik.library.utils.upload_download

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.synevik.library.utils.extensions.FILE_PROVIDER_AUTHORITY
import java.io.File
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads a message's file into the cache, then opens it, or hands back its content uri and type to share. */
class DownloaderDelegate(private val context: Context?) {

    interface Listener {
        fun onFileDownloaded(fileUri: Uri, mimeType: String)
        fun onDownloadError()
    }

    private var listener: Listener? = null
    private var client: OkHttpClient? = null
    private var call: Call? = null
    private val main = Handler(Looper.getMainLooper())

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Without this call, download returns at once and reports nothing.
     */
    fun prepare() {
        if (client == null) client = OkHttpClient()
    }

    fun download(url: String?, name: String?, share: Boolean) {
        val context = context ?: return
        val client = client ?: return
        if (url == null) {
            listener?.onDownloadError()
            return
        }
        // The given name wins, then the url's last path segment, then "file"; a later download of
        // the same name overwrites the cached copy.
        val fileName = name ?: Uri.parse(url).lastPathSegment ?: "file"
        val file = File(File(context.cacheDir, "downloads").apply { mkdirs() }, fileName)
        // A url that OkHttp can't parse is reported as an error instead of throwing.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            listener?.onDownloadError()
            return
        }
        Thread {
            val ok = try {
                // The call is kept so release can cancel it; a cancel, an exception or a non-2xx
                // response gives ok = false.
                client.newCall(request).also { call = it }.execute().use { response ->
                    if (response.isSuccessful) file.outputStream().use { response.body!!.byteStream().copyTo(it) }
                    response.isSuccessful
                }
            } catch (e: Exception) {
                false
            }
            main.post {
                if (!ok) return@post listener?.onDownloadError() ?: Unit
                // The MIME type comes from the file's extension, e.g. "report.pdf" gives
                // application/pdf; an unknown extension gives application/octet-stream.
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
                val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
                if (share) return@post listener?.onFileDownloaded(uri, mime) ?: Unit
                // Not for sharing: the downloaded file opens in a viewer app.
                val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // With no app to view the type, the listener hears an error.
                try {
                    context.startActivity(view)
                } catch (e: ActivityNotFoundException) {
                    listener?.onDownloadError()
                }
            }
        }.start()
    }

    fun release() {
        call?.cancel()
        listener = null
    }
}
