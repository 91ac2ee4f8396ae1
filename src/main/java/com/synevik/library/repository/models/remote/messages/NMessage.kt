/*
 * Chat message as read from the server, with its bot, content, technical-author and broadcast
 * parts. NMessageItemDeserializer builds it and copies a "text" key into subject when no subject
 * came. toEventData then flattens id, chat, text, sender and time into a plain map.
 * NChatBotParameters, NContentItem and NTechData are the nested pieces it points to.
 */
package com.synevik.library.repository.models.remote.messages

import com.synevik.library.repository.models.remote.files.NFile
import com.synevik.library.repository.models.time.TimeData

/**
 * Mutable properties with defaults take the place of a constructor, which lets
 * NMessageItemDeserializer set subject after parsing.
 */
class NMessage {
    var id: Int = 0
    var chatId: Int = 0
    var messageId: Int = 0
    var version: Int = 0
    /**
     * Defaults to TimeData(0L). toEventData reads its timestamp directly.
     */
    var createdAt: TimeData = TimeData(0L)
    var label: String? = null
    var authorName: String? = null
    var author: Author = Author()
    var isReadFlag: Boolean? = null
    /**
     * Uses the same Option type as chatBotParameters.options.
     */
    var options: List<NChatBotParameters.Option>? = null
    var type: String? = null
    var isPrivate: Boolean = false
    var isEdited: Boolean = false
    var botAnswerId: String? = null
    var chatBotParameters: NChatBotParameters? = null
    var techData: NTechData? = null
    var isTechMessage: Boolean = false
    var senderType: String? = null
    var headline: String? = null
    /**
     * Filled from the JSON "text" key by NMessageItemDeserializer when no subject is sent.
     * toEventData exports it under the key "text".
     */
    var subject: String? = null
    /**
     * Structured body as a tree of NContentItem nodes, each of which may nest children.
     */
    val contents: List<NContentItem>? = null
    var isFlagged: Boolean = false
    var files: List<NFile>? = null
    var note: String? = null
    var status: String? = null
    var isSilent: Boolean = false
    var broadcast: Broadcast? = null
    var isRateable: Boolean = false
    var isForwarded: Boolean = false
    var isPromoted: Boolean = false
    var isExpired: Boolean = false
    var isHidden: Boolean = false
    var isPinned: Boolean = false
    var attachment: Attachment? = null
    var randomId: String? = null
    var msg: String? = null

    /**
     * Only the author's id is kept here; authorName is a separate field of the message.
     */
    class Author(val id: Int = 0)

    /**
     * id defaults to -1 and every flag defaults to false.
     */
    class Broadcast(
        val id: Int = -1,
        val isProactive: Boolean = false,
        val isTargeted: Boolean = false,
        val isManualChat: Boolean = false,
        val isManualEmail: Boolean = false,
        val isSentByEmailReply: Boolean = false,
        val isUnseenResent: Boolean = false
    )

    /**
     * Defaults: id 0, url and title null.
     */
    class Attachment(val id: Int = 0, val url: String? = null, val title: String? = null)

    /** What a MESSAGE_SENDING event and a send callback carry. */
    fun toEventData(): Map<String, Any?> = mapOf(
        "id" to id, "chatId" to chatId, "text" to subject, "senderType" to senderType, "createdAt" to createdAt.timestamp
    )
}

/**
 * Bot step attached to a message: its options, its block, and its item and value data.
 */
class NChatBotParameters(
    val options: List<Option>? = null,
    val message: String? = null,
    val blockId: String? = null,
    val type: String? = null,
    val value: String? = null,
    val items: List<String>? = null,
    val name: String? = null,
    val chatBotMessageId: String? = null
) {
    class Option(val value: String? = null, val label: String? = null)
}

/**
 * One node of message content. children repeat the same shape, so content forms a tree of any
 * depth.
 */
class NContentItem(
    val type: String? = null,
    val text: String? = null,
    val children: List<NContentItem>? = null,
    val styles: String? = null,
    val code: String? = null,
    val isInline: Boolean? = null,
    val url: String? = null,
    val imageUrl: String? = null,
    val articleId: Int? = null
)

/**
 * Author details of a technical message. isBot and showOnline default to false and the rest to
 * null. The properties are private and are read only through the same-named functions below.
 */
class NTechData(
    private val name: String? = null,
    private val username: String? = null,
    private val login: String? = null,
    private val avatarUrl: String? = null,
    private val status: Int? = null,
    private val position: String? = null,
    private val fbUserId: String? = null,
    private val id: Int? = null,
    private val avatarId: Int? = null,
    private val isBot: Boolean = false,
    private val showOnline: Boolean = false,
    private val rate: Int? = null,
    private val lastWorkedUnit: String? = null,
    private val onlineTimer: OnlineTimer? = null,
    private val phone: String? = null
) {
    /**
     * Wraps one optional time value, read through time().
     */
    class OnlineTimer(private val time: Long? = null) {
        fun time() = time
    }

    fun name() = name
    fun username() = username
    fun login() = login
    fun avatarUrl() = avatarUrl
    fun status() = status
    fun position() = position
    fun fbUserId() = fbUserId
    fun id() = id
    fun avatarId() = avatarId
    fun isBot() = isBot
    fun showOnline() = showOnline
    fun rate() = rate
    fun lastWorkedUnit() = lastWorkedUnit
    fun onlineTimer() = onlineTimer
    fun phone() = phone
}
