/*
 * Holds the chat data: ChatInfo carries a chat's server fields plus mutable state that the chat
 * screen fills in, and HcUserModel is the person shown in the toolbar or beside a message.
 * HcUserModel keeps its raw name private and exposes it through name(). fullName starts equal to
 * that name but can be overwritten. firstName is derived from fullName, while initial is derived
 * from the raw name.
 */
package com.synevik.library.ui.models.chat

import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.models.messages.MessageModel

class ChatInfo(
    val chatId: Int,
    val lastActivityTimestamp: Long = 0,
    var status: Int = 0,
    val lastReadAt: Long? = null,
    val lastMessageCreatedAt: Long = 0,
    val lastMessageUpdatedAt: Long = 0,
    val lastMessage: MessageModel? = null,
    val customer: HcUserModel = HcUserModel(),
    val ownerId: Int? = null,
    val subject: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val assignedAt: Long? = null,
    val unreadCount: Int = 0,
    val customerIsOnline: Boolean = false,
    val draftMessage: String? = null,
    val priority: Int? = null,
    val isClosed: Boolean = false,
    val isPinned: Boolean = false,
    val lastMessageId: Int? = null,
    val chatNumber: Int? = null,
    val tags: List<CustomerTag>? = null,
    val isRead: Boolean = false,
    val createdWith: CreatedWith = CreatedWith.UNKNOWN,
    val labels: MutableSet<Int> = mutableSetOf()
) {
    enum class CreatedWith(val value: String) {
        UNKNOWN(""), MOBILE("mobile"), WEB("web"), EMAIL("email");

        companion object {
            /**
             * Any unmatched or null value maps to UNKNOWN; for example "web" gives WEB and "sms"
             * gives UNKNOWN.
             */
            fun fromString(value: String?) = entries.find { it.value == value } ?: UNKNOWN
        }
    }

    // What the chat screen keeps of the open chat.
    var assignee: HcUserModel? = null
    var participantIds: Set<Int> = emptySet()
    var isAgentOnline = false
    var rating: Int? = null
    var isActive = true
    var isBotLocked = false
}

class ChatCreationThreshold(val warningMs: Long, val overflow: Int)

class CustomerTag(val name: String)

data class HcUserModel(
    val id: Int = 0,
    private val name: String? = null,
    val avatarUrl: String? = null,
    val isOnline: Boolean = false
) : java.io.Serializable {
    /**
     * A user with no serverId gets id 0.
     */
    constructor(user: HCUser) : this(user.serverId ?: 0, user.name)

    fun name() = name

    /** The name the toolbar shows (a counter such as "+2" for the agents not shown). */
    var fullName: String? = name
    var avatarBackgroundColor: Int = 0
    /**
     * Takes the first word of the trimmed fullName, so "  Support Team " gives "Support"; null
     * when fullName is null or blank.
     */
    val firstName get() = fullName?.trim()?.substringBefore(' ')?.takeIf { it.isNotEmpty() }

    // What a message row's avatar shows.
    val initial get() = name?.trim()?.firstOrNull()?.uppercase()
    val colorId get() = id
    var placeholder: Int? = null
    var isDeleted = false
}
