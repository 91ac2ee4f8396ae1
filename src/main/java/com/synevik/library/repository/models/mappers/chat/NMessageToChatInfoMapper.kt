/*
 * Builds a partial ChatInfo from one message. The message is first turned into a display item so
 * that its sender can be compared with the role given to this mapper. An optional label becomes a
 * one-element label set.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.Mapper

internal class NMessageToChatInfoMapper(
    private val currentRole: MessageModel.From,
    private val messageItemMapper: NMessageToMessageItemMapper,
) : Mapper<NMessage, ChatInfo> {

    override suspend fun map(value: NMessage): ChatInfo {
        val message = messageItemMapper.map(value)

        // A non-positive chatId falls back to messageId.
        return ChatInfo(
            chatId = if (value.chatId > 0) value.chatId else value.messageId,
            lastActivityTimestamp = value.createdAt.timestamp,
            lastMessage = messageItemMapper.map(value),
            unreadCount = message.from.let {
                // A message whose sender is not the current role counts as one unread; a message
                // from the current role gives zero.
                if (it != currentRole) 1 else 0
            },
            isPinned = value.isPinned,
            labels = value.label?.let { label -> mutableSetOf(label.toInt()) } ?: mutableSetOf()
        )
    }
}
