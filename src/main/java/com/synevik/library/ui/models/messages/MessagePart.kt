/*
 * MessagePart is the closed set of pieces that a message's body is made of, and BlockQuote nests
 * further parts inside itself. MessagesDataBundle carries a list of messages together with whether
 * a rating is requested.
 */
package com.synevik.library.ui.models.messages

import android.content.Context
import com.synevik.library.utils.uri.SUri

sealed class MessagePart {
    class Text(private val content: String) : MessagePart() {
        fun content() = content
        fun toCharSequence(context: Context): CharSequence = content
    }

    /**
     * Both url and uri may be null; the message's url and fileSUri skip image parts whose matching
     * field is null.
     */
    class Image(val url: String?, val size: Long = 0L, val uri: SUri? = null) : MessagePart()

    class File(val file: MessageModel.File) : MessagePart()

    class Code(val code: String) : MessagePart()

    class BlockQuote(val parts: List<MessagePart>) : MessagePart()

    class Article(val article: MessageModel.Article) : MessagePart()

    class System(val text: CharSequence) : MessagePart()

    class Video(val url: String) : MessagePart()

    class Location(val location: MessageModel.Location) : MessagePart()
}

class MessagesDataBundle(
    val messages: List<MessageModel> = emptyList(),
    val isRatingRequested: Boolean = false,
    val ratingRequestId: Int = 3
)
