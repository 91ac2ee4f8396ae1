package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.DraftMessagesRepositoryI
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.mappers.user_model.NCustomerToHcUserModelMapper
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.chat.CustomerTag
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.Mapper

internal class NChatDataToChatInfoMapper(
    private val draftMessagesRepository: DraftMessagesRepositoryI,
    private val messageItemMapper: NMessageToMessageItemMapper,
    private val customerMapper: NCustomerToHcUserModelMapper,
) : Mapper<NChatData, ChatInfo> {

    override suspend fun map(value: NChatData): ChatInfo {
        // Runs once per chat, so mapping a list makes one draft lookup for every chat.
        val draftMessage = draftMessagesRepository.getDraft(value.id)

        // Each missing timestamp falls back down its chain and ends at 0. lastActivityTimestamp
        // takes updatedAt before createdAt, and lastMessageCreatedAt falls back to createdAt. A
        // missing customer becomes a default HcUserModel, never null. isClosed is derived from
        // status equal to 5, so the two always agree. Server labels are added to the built
        // object's set after construction.
        return ChatInfo(
            chatId = value.id,

            lastActivityTimestamp = value.updatedAt?.timestamp ?: value.createdAt?.timestamp ?: 0,
            status = value.status,
            lastReadAt = value.readAt?.timestamp,

            lastMessageCreatedAt = value.lastMessageAt?.timestamp ?: value.createdAt?.timestamp
            ?: 0,
            lastMessageUpdatedAt = value.updatedAt?.timestamp ?: 0,

            lastMessage = value.lastMessage?.let { messageItemMapper.map(it) },
            customer = value.customer?.let { customerMapper.map(it) } ?: HcUserModel(),

            ownerId = value.ownerId,
            subject = value.subject,
            nickname = value.nickname,
            avatarUrl = value.avatarUrl,
            assignedAt = value.assignedAt?.timestamp,
            unreadCount = value.unreadCount ?: 0,
            customerIsOnline = value.customer?.isOnline ?: false,
            draftMessage = draftMessage,
            priority = value.priority,
            isClosed = (value.status == 5),
            isPinned = value.isPinned,
            lastMessageId = value.lastMessageId,
            chatNumber = value.chatNumber,
            tags = value.customAttributes?.tags?.map { tag ->
                CustomerTag(tag)
            },
            isRead = value.isRead == true,
            createdWith = ChatInfo.CreatedWith.fromString(value.createdWith),
        ).also { chatInfo ->
            value.labels?.let { chatInfo.labels.addAll(it) }
        }
    }
}
