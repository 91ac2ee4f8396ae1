package com.synevik.library.ui.screens.file_picker

import android.net.Uri
import com.synevik.library.utils.uri.SUri

/** A recent photo of the picker strip; without a uri it stands for the camera tile. */
open class MediaFile(val uri: SUri? = null)

/** A recent video of the picker strip: its thumbnail (a Coil data source) and duration. */
class VideoFile(uri: SUri, val thumbnail: Uri, private val durationMs: Long) : MediaFile(uri) {
    val formattedDuration: String
        get() {
            val seconds = durationMs / 1000
            return "%d:%02d".format(seconds / 60, seconds % 60)
        }
}
