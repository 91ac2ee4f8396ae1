/*
 * Turns a socket chat-change event into a partial ChatInfo that carries only id, status, read
 * flag, change time and label. A missing change time becomes 0 and a missing read flag false.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.utils.Mapper

internal class SChatChangedToChatInfoMapper : Mapper<SChatChanged, ChatInfo> {

    override suspend fun map(value: SChatChanged): ChatInfo {
        return ChatInfo(
            chatId = value.chatId,
            lastActivityTimestamp = value.changedAt?.timestamp ?: 0,
            status = value.status,
            isClosed = (value.status == 5),
            isRead = value.isRead ?: false,
            labels = value.label?.let { label -> mutableSetOf(label.toInt()) } ?: mutableSetOf()
        )
    }
}
