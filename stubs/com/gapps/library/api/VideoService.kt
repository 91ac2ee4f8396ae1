// Stand-in for the video-preview library com.gapps.library (not served by any allowed registry):
// only the members this tree calls. It finds the video host of a URL and loads the preview
// (title, thumbnail) from the host's oEmbed endpoint through the given HTTP client.
package com.gapps.library.api

import android.content.Context
import com.gapps.library.api.models.video.VideoPreviewModel
import com.gapps.library.utils.parseVideoUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class VideoService private constructor(
    private val client: OkHttpClient,
    private val cacheEnabled: Boolean
) {
    private val cache = mutableMapOf<String, VideoPreviewModel>()

    /** The oEmbed endpoint of each known host. */
    private val oEmbed = mapOf(
        "youtube.com" to "https://www.youtube.com/oembed?format=json&url=",
        "youtu.be" to "https://www.youtube.com/oembed?format=json&url=",
        "vimeo.com" to "https://vimeo.com/api/oembed.json?url="
    )

    fun loadVideoPreview(url: String?, onResult: (VideoPreviewModel) -> Unit) {
        Thread { onResult(loadVideoAsync(url)) }.start()
    }

    /** Blocking: the preview of a video URL, or a model with an error. */
    fun loadVideoAsync(url: String?): VideoPreviewModel {
        val video = parseVideoUrl(url) ?: return VideoPreviewModel(url.orEmpty(), null, null, "not a video url")
        if (cacheEnabled) cache[video]?.let { return it }
        val host = oEmbed.keys.first { video.contains(it) }
        return try {
            client.newCall(Request.Builder().url(oEmbed.getValue(host) + video).build()).execute().use { response ->
                val json = JSONObject(response.body!!.string())
                VideoPreviewModel(video, json.optString("title"), json.optString("thumbnail_url"))
            }.also { if (cacheEnabled) cache[video] = it }
        } catch (e: Exception) {
            VideoPreviewModel(video, null, null, e.message)
        }
    }

    class Builder {
        private var client: OkHttpClient? = null
        private var cache = false

        fun with(context: Context) = apply { }
        fun httpClient(client: OkHttpClient) = apply { this.client = client }
        fun enableCache(enable: Boolean) = apply { cache = enable }
        fun enableLog(enable: Boolean) = apply { }
        fun build() = VideoService(client ?: OkHttpClient(), cache)
    }
}
