/*
 * The server's chat list entry and its customer. Every field has a default: id, version and status
 * are 0, isPinned is false, and the rest are null.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData

/**
 * message and lastMessage are separate nullable fields, and lastMessageId is nullable as well.
 * Times are TimeData, and a missing time stays null.
 */
class NChatData(
    val id: Int = 0,
    val version: Int = 0,
    val message: NMessage? = null,
    val createdAt: TimeData? = null,
    val updatedAt: TimeData? = null,
    val status: Int = 0,
    val readAt: TimeData? = null,
    val lastMessageAt: TimeData? = null,
    val lastMessage: NMessage? = null,
    val customer: NCustomer? = null,
    val ownerId: Int? = null,
    val subject: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val assignedAt: TimeData? = null,
    val unreadCount: Int? = null,
    val priority: Int? = null,
    val isPinned: Boolean = false,
    val lastMessageId: Int? = null,
    val chatNumber: Int? = null,
    val customAttributes: CustomAttributes? = null,
    val isRead: Boolean? = null,
    val createdWith: String? = null,
    val labels: List<Int>? = null
) {
    /**
     * Custom attributes carry only a nullable list of tag strings.
     */
    class CustomAttributes(val tags: List<String>? = null)
}

/**
 * The customer summary: id defaults to 0 and isOnline to false, and name, avatar and type may be
 * null.
 */
class NCustomer(
    val id: Int = 0,
    val name: String? = null,
    val avatar: String? = null,
    val type: String? = null,
    val isOnline: Boolean = false
)
