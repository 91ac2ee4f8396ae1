package com.synevik.library.utils.uri

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.synevik.library.utils.koinInstance
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/** A file to send: a content:// or file:// uri (or a plain path) with its name, size and type. */
@Parcelize
class SUri(private val value: String) : Parcelable {
    /**
     * After unparcelling this is null, so the resolver comes from the Context held by Koin.
     */
    @IgnoredOnParcel
    private var context: Context? = null

    constructor(context: Context, path: String) : this(path) {
        this.context = context
    }

    constructor(context: Context, uri: Uri) : this(context, uri.toString())

    private val resolver get() = (context ?: koinInstance().get<Context>()).contentResolver

    fun path(): Uri = Uri.parse(value).let { if (it.scheme == null) Uri.fromFile(java.io.File(value)) else it }

    fun toUri(): Uri = path()

    private fun <T> query(column: String, read: (android.database.Cursor, Int) -> T): T? =
        resolver.query(path(), arrayOf(column), null, null, null)?.use { c ->
            if (c.moveToFirst() && c.getColumnIndex(column) >= 0) read(c, c.getColumnIndex(column)) else null
        }

    /**
     * A size the resolver doesn't give is 0.
     */
    fun size(): Long = if (path().scheme == "file") java.io.File(path().path!!).length()
    else query(OpenableColumns.SIZE) { c, i -> c.getLong(i) } ?: 0L

    fun fileName(): String? = if (path().scheme == "file") path().lastPathSegment
    else query(OpenableColumns.DISPLAY_NAME) { c, i -> c.getString(i) }

    /**
     * The resolver's type comes first, then the name's extension ("Photo.JPG" looks up jpg), then
     * application/octet-stream.
     */
    fun mimeType(): String = resolver.getType(path())
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName()?.substringAfterLast('.', "")?.lowercase())
        ?: "application/octet-stream"
}
