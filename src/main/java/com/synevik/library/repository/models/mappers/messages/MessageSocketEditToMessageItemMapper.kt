/*
 * Turns a socket edit event into a partial MessageModel marked as edited. It holds the id, the
 * read and deleted flags, and the parts rebuilt from the edit's content items and files through
 * the injected content mapper.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.Mapper

internal class MessageSocketEditToMessageItemMapper(
    private val contentMapper: NContentItemToMessageContentMapper
) : AbstractMessageMapper(), Mapper<MessageSocketEdit, MessageModel> {
    private suspend fun parse(
        mapper: NContentItemToMessageContentMapper,
        edit: MessageSocketEdit
    ): MessageModel {
        return MessageModel().apply {
            id = edit.id
            isRead = edit.isRead
            isDeleted = edit.isDeleted
            isEdited = true

            // Content parts come first, then file parts. A null content or files list adds
            // nothing, so parts may end up empty.
            edit.content?.let { content ->
                parts.addAll(mapper.mapItems(content))
            }

            val fileMapper = NFileToMessageFileMapper(body)
            edit.files
                ?.mapNotNull { fileMapper.map(it) }
                ?.let { parts.addAll(toMessageParts(it)) }
        }
    }

    override suspend fun map(from: MessageSocketEdit): MessageModel = parse(contentMapper, from)
}
