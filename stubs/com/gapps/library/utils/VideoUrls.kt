// Stand-in for the video-preview library com.gapps.library (see api/VideoService.kt): URL parsing.
package com.gapps.library.utils

private val videoUrl = Regex("https?://(www\\.)?(youtube\\.com/watch\\?v=|youtu\\.be/|vimeo\\.com/)[\\w-]+\\S*")

/** The first video URL in the text, or null. */
fun parseVideoUrl(text: String?): String? = text?.let { videoUrl.find(it)?.value }

fun String?.isVideoUrl() = parseVideoUrl(this) != null
