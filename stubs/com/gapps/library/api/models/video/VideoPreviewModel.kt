// Stand-in for the video-preview library com.gapps.library (see api/VideoService.kt): the preview of
// one video URL, as the chat's video part shows it.
package com.gapps.library.api.models.video

class VideoPreviewModel(val url: String, val videoTitle: String?, val thumbnailUrl: String?, val errorMessage: String? = null) {
    /** The link that plays the video; none when no preview could be loaded. */
    val linkToPlay get() = url.takeIf { errorMessage == null }
}
