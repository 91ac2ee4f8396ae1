/*
 * Carries what a preview needs to show one item, such as its title, date, share flag, web address,
 * local Uri and SUri, as a Parcelable so it can be passed between Android components. Instances
 * come only from Builder: callers chain setters, then build copies the builder's current fields
 * through the private secondary constructor. setUrl is the one setter that filters its input.
 */
package com.synevik.library.ui.models.preview

import android.net.Uri
import android.os.Parcelable
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.uri.SUri
import kotlinx.parcelize.Parcelize

@Parcelize
internal class PreviewerModel private constructor(
    val title: String?,
    val date: Long,
    val isShareable: Boolean,
    private val name: String?,
    val url: String?,
    val uri: Uri?,
    val fileUri: SUri?,
) : Parcelable {

    private constructor(builder: Builder) : this(
        builder.getTitle(),
        builder.getDate(),
        builder.getShareable(),
        builder.getName(),
        builder.getUrl(),
        builder.getUri(),
        builder.getFileUri()
    )

    class Builder {

        private var title: String? = ""
        private var name: String? = null
        private var date: Long = 0
        private var isShareable = false
        private var url: String? = null
        private var uri: Uri? = null
        private var fileUri: SUri? = null

        fun setDate(date: Long) = apply { this.date = date }
        fun setLocalUri(uri: Uri?) = apply { this.uri = uri }
        fun setSUri(fileUri: SUri?) = apply { this.fileUri = fileUri }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setShareable(isShareable: Boolean) = apply { this.isShareable = isShareable }

        // Each call makes a new model from the current builder values, so the builder can be
        // changed and built again.
        fun build(): PreviewerModel = PreviewerModel(this)

        // Accepts either a path-like value or something that looks like a web address
        fun setUrl(url: String?) = apply {
            SyneVikLogger.log("URLURL", "Supposed url: $url")
            // The first pattern takes values starting with a slash and containing a later dot,
            // such as /docs/a.pdf. The second takes a dotted host anywhere in the text, with an
            // optional scheme, port and path, such as example.com. A null or rejected value leaves
            // the earlier url unchanged.
            if (url != null && (
                    "^\\/(\\w*\\/)*(.*)\\..*".toRegex().containsMatchIn(url) ||
                            "(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?".toRegex().containsMatchIn(url)
                    )
            ) {
                this.url = url
            }
        }

        fun getTitle(): String? = title
        fun getName(): String? = name
        fun getDate(): Long = date
        fun getShareable(): Boolean = isShareable
        fun getUrl(): String? = url
        fun getUri(): Uri? = uri
        fun getFileUri(): SUri? = fileUri
    }

    companion object
}
