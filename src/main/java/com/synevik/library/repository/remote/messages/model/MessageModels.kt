/*
 * Models of an outgoing chat message and of the request bodies built from it. A MessageOutModel is
 * created with its chat and content, gets a local identifier and a creation time, and is passed
 * along the send chain. MessageSendModel copies from it the fields the server body needs.
 * MessageUpdateModel keeps only the text, for an edit. ChatOutModel wraps a send body with the
 * department and agent for a new chat.
 */
package com.synevik.library.repository.remote.messages.model

import android.util.Base64
import com.google.gson.Gson
import com.synevik.library.utils.uri.SUri
import java.util.UUID

/** A message on its way out, passed along the send chain. */
class MessageOutModel(
    var chatId: Int,
    val text: String?,
    val replyId: Int? = null,
    val metadata: Map<String, Any?>? = null,
    val isBroadcastReply: Boolean = false,
    val botAnswer: BotAnswer? = null,
    files: List<File>? = null,
    val messageId: Int? = null,
    val department: Int? = null,
    val agentId: Int? = null,
    val chatToken: String? = null,
    val from: String = "customer"
) {
    /**
     * Drawn once per instance from a random UUID. privateId and randomId read it back, so a
     * MessageSendModel built from this model carries the same string as its randomId.
     */
    val localId: String = UUID.randomUUID().toString()
    val privateId: String get() = localId
    val randomId: String get() = localId
    var id: Int? = null
    val senderId: Int? = null
    val createdAt: Long = System.currentTimeMillis()
    val type: String? = null
    val formattedText: String? = null
    val readAt: Long? = null
    val article: Article? = null

    var files: List<File>? = files
        private set

    val isBotAnswer get() = botAnswer != null
    /**
     * A chat id of 0 or below means no chat exists yet, unless the message is a broadcast reply.
     * chatId is mutable, so this result changes once chatId is set to a positive id.
     */
    val isNewChat get() = chatId <= 0 && !isBroadcastReply
    val isUpdate get() = messageId != null

    /**
     * Replaces the whole list. The setter is private, so this is the only way to change files
     * after construction.
     */
    fun updateFiles(files: List<File>) {
        this.files = files
    }

    class Article(val id: Int, val title: String?, val content: String?, val image: String?)

    class File(
        val uri: SUri? = null,
        val url: String? = null,
        val name: String? = null,
        val type: String? = null,
        val size: Long = 0L,
        val originalName: String? = null
    ) {
        class Builder {
            private var url: String? = null
            private var name: String? = null
            private var type: String? = null
            private var size = 0L
            private var originalName: String? = null

            fun url(v: String?) { url = v }
            fun name(v: String?) { name = v }
            fun type(v: String?) { type = v }
            fun size(v: Long) { size = v }
            fun originalName(v: String?) { originalName = v }
            /**
             * Builds a File with no local uri, from the server-side fields only.
             */
            fun build() = File(null, url, name, type, size, originalName)
        }
    }

    /** The customer's answer to a bot question. */
    class BotAnswer(val variables: Variables? = null, val extra: Extra? = null) {
        class Variables(val reply: Reply? = null)
        class Reply(val value: String? = null, val optionId: String? = null)
        class Extra(val bot: Bot? = null)
        class Bot(val messageId: String? = null)
    }
}

/** The body of a sent message. */
class MessageSendModel(
    val text: String?,
    val randomId: String,
    val replyId: Int?,
    val metadata: Map<String, Any?>?,
    val files: List<FileSend>?
) {
    class FileSend(val url: String?, val name: String?, val type: String?, val size: Long)

    /**
     * Each file is sent under its originalName when it has one, else under its name. A null files
     * list stays null; it does not become an empty list.
     */
    constructor(model: MessageOutModel) : this(
        model.text, model.randomId, model.replyId, model.metadata,
        model.files?.map { FileSend(it.url, it.originalName ?: it.name, it.type, it.size) }
    )

    /**
     * Serializes this body to JSON with Gson, takes the UTF-8 bytes and Base64-encodes them
     * without line breaks, so the result is a single line.
     */
    fun encodeToBase64(): String = Base64.encodeToString(Gson().toJson(this).toByteArray(), Base64.NO_WRAP)
}

class MessageUpdateModel(val text: String?) {
    constructor(model: MessageOutModel) : this(model.text)
}

class ChatOutModel(val message: MessageSendModel, val department: Int?, val agent: Int?)
