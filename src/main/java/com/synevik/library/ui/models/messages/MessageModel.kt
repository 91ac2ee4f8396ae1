/*
 * MessageModel is one chat message, filled field by field through mutable properties, and many of
 * its read-only members are aliases of those fields for the chat's rows. Its types getter refines
 * a text type by the attached parts. url and fileSUri pick the media to show from the parts, and
 * isSameItem matches a pending message with its sent copy. The nested classes carry the sender
 * kind, the bot question, broadcast, file, location, article and agent data.
 */
package com.synevik.library.ui.models.messages

import com.synevik.library.utils.uri.SUri

import java.util.concurrent.TimeUnit

/** One message as the chat shows it, filled by the message mappers. */
class MessageModel {
    /**
     * Local id of a message; isSameItem falls back to it when the server ids do not match.
     */
    var privateId: String? = null
    /**
     * Stays -1 until the server assigns an id; isSameItem ignores ids of 0 or below.
     */
    var id: Int = -1
    var createdAt: Long? = null
    var chatId: Int = -1
    var senderId: Int? = null
    var from: From = From.CUSTOMER
    var isPrivate = false
    var isBotAnswer = false
    var botParameters: BotParameters? = null
    var text: String? = null
    val parts: MutableList<MessagePart> = mutableListOf()
    var status: String? = null
    var videoUrl: String? = null
    var time: String? = null
    var isDeleted = false
    var isRead = false
    var readAt: Long? = null
    var isSent = false
    var isEdited = false
    var authorId: Int = 0
    var isOptionReply = false
    var tech: Tech? = null
    var title: String? = null
    var note: String? = null
    var isSilent = false
    var broadcast: Broadcast? = null
    /** The checker's type; a text message with a picture, file or video part takes that part's type. */
    var types: MessageTypes = MessageTypes.NONE
        get() = if (!field.isTextType) field else {
            // The role comes from the stored type, not from the from field; for example, a
            // customer text type with an image part becomes the customer image type.
            val role = if (field.isCustomer) From.CUSTOMER else From.AGENT
            // Checked in this order, so a message with both an image part and a file part reports
            // the image type.
            when {
                parts.any { it is MessagePart.Image } -> MessageTypes.getImageType(role)
                parts.any { it is MessagePart.File } -> MessageTypes.getFileType(role)
                parts.any { it is MessagePart.Video } -> MessageTypes.getVideoType(role)
                else -> field
            }
        }

    val body get() = text
    /**
     * A null createdAt reads as 0, the earliest possible time.
     */
    val timestamp get() = createdAt ?: 0L
    val isOutgoing get() = from == From.CUSTOMER
    val isInternal get() = isPrivate
    val isBotEnabled get() = botParameters != null

    /** One row for the same message: the server id once known, else the local id. */
    // What the chat's rows read.
    val messageId get() = id
    var isPending = false
    var hasIcon = false
    var position: HCPosition = HCPosition.SINGLE
    /**
     * Null for outgoing (customer) messages, else authorId, so all customer messages compare as
     * one author.
     */
    val userId: Int? get() = if (isOutgoing) null else authorId
    val plainText get() = text

    private fun firstFile() = parts.firstNotNullOfOrNull { (it as? MessagePart.File)?.file }

    /**
     * The first image part with a non-null url wins, so an image with no url is skipped; otherwise
     * the first file part's url is used, and the result is null when neither exists.
     */
    fun url(): String? = parts.firstNotNullOfOrNull { (it as? MessagePart.Image)?.url } ?: firstFile()?.url

    /**
     * Same order as url: the first image part with a non-null uri, else the first file part's uri,
     * which may itself be null.
     */
    fun fileSUri(): SUri? = parts.firstNotNullOfOrNull { (it as? MessagePart.Image)?.uri } ?: firstFile()?.uri

    /** The same message: the same server id, or the same private id (a sent message and the pending one it replaces). */
    fun isSameItem(other: MessageModel) = (id > 0 && id == other.id) || (privateId != null && privateId == other.privateId)

    fun agentId(): Int? = tech?.techId()
    /**
     * For TECH messages the text holds the tech type; other senders give null.
     */
    fun techType(): String? = if (from == From.TECH) text else null
    fun tech(): Tech? = tech
    fun updateText(text: String) {
        this.text = text
    }

    enum class From(val value: String) {
        CUSTOMER("customer"), AGENT("agent"), TECH("tech"), BOT("bot");

        companion object {
            /**
             * Unmatched or null values read as AGENT, not CUSTOMER; for example "system" gives
             * AGENT.
             */
            fun fromValue(value: String?) = entries.find { it.value == value } ?: AGENT
        }
    }

    class AnswerVariant(val value: String?, val label: String?)

    class BotParameters(
        val options: List<AnswerVariant>?,
        val message: String?,
        val blockId: String?,
        val text: String?,
        val fieldType: FieldType,
        val items: List<String>?
    ) {
        enum class FieldType { NONE, STRING, INT, FLOAT, URL, BOOLEAN, DATE, COLLECTION, BLOCK_INPUT }

        fun fieldType() = fieldType
    }

    class Broadcast(val id: Int, val type: Type) {
        enum class Type { PRIVATE, PROACTIVE, TARGETED, MANUAL_CHAT, MANUAL_EMAIL, UNSEEN_RESENT, SENT_BY_EMAIL_REPLY }
    }

    /**
     * The uri, when set, is what fileSUri returns for a message whose first media is this file.
     */
    class File(val type: Type, val url: String, val size: Long = 0L, val name: String? = null, val uri: SUri? = null) {
        enum class Type { IMAGE, VIDEO, FILE }
    }

    class Location(val latitude: Double, val longitude: Double)

    class Article(val id: Int, val title: String? = null, val description: String? = null, val url: String? = null)

    /** The agent (or system) data of a message; setters in builder form, getters read by the parsers. */
    class Tech {
        private var name: String? = null
        private var avatarUrl: String? = null
        private var status: Int? = null
        private var position: String? = null
        private var fbUserId: String? = null
        private var id: Int? = null
        private var avatarId: Int? = null
        private var isBot = false
        private var showOnline = false
        var rating: Int? = null
            private set
        private var ratingScale: Int? = null
        private var lastWorked: TimeUnit? = null
        private var onlineTimerTime: Long? = null
        private var rateId: String? = null
        private var phone: String? = null

        fun name(v: String?) { name = v }
        fun avatarUrl(v: String?) { avatarUrl = v }
        fun status(v: Int?) { status = v }
        fun position(v: String?) { position = v }
        fun fbUserId(v: String?) { fbUserId = v }
        fun id(v: Int?) { id = v }
        fun avatarId(v: Int?) { avatarId = v }
        fun isBot(v: Boolean) { isBot = v }
        fun showOnline(v: Boolean) { showOnline = v }
        fun rate(v: Int?) { rating = v }
        fun ratingScale(v: Int?) { ratingScale = v }
        fun lastWorked(v: TimeUnit?) { lastWorked = v }
        fun onlineTimerTime(v: Long?) { onlineTimerTime = v }
        fun rateId(v: String?) { rateId = v }
        fun phone(v: String?) { phone = v }

        /**
         * Read by the message's agentId; null until id has been set.
         */
        fun techId() = id
        fun techName() = name
        fun rating() = rating
        fun ratingScale() = ratingScale
        fun statusCode() = status
        fun avatarUrl() = avatarUrl
    }
}
