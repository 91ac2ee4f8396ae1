/*
 * Socket payloads for message edits and deletions, chat changes, settings and unread counts.
 */
package com.synevik.library.repository.models.socket.new_api

import com.synevik.library.repository.models.remote.files.NFile
import com.synevik.library.repository.models.remote.messages.NContentItem
import com.synevik.library.repository.models.time.TimeData

class MessageSocketEdit(
    val id: Int = 0,
    val chatId: Int = 0,
    val isRead: Boolean = false,
    val isDeleted: Boolean = false,
    val content: List<NContentItem>? = null,
    val files: List<NFile>? = null,
    val readIds: List<Int>? = null
) {
    /**
     * True only for a non-empty list. Both null and [] give false, while [4, 7] gives true.
     */
    fun isReadStatusChanged() = !readIds.isNullOrEmpty()

    /**
     * A null list becomes an empty list, so callers can iterate without a check.
     */
    fun getIdOfMessagesToBeRead(): List<Int> = readIds ?: emptyList()
}

class MessagesSocketDeleted(val chatId: Int = 0, val ids: List<Int> = emptyList())

/**
 * changedAt and isRead may be null; status defaults to 0.
 */
class SChatChanged(
    val chatId: Int = 0,
    val changedAt: TimeData? = null,
    val status: Int = 0,
    val isRead: Boolean? = null,
    val label: String? = null
)

class SSettings(val enabled: Boolean = false)

class SUnreadChatsCount(val count: Int = 0)

class SUnreadMessagesCount(val chatId: Int = 0, val count: Int = 0)
