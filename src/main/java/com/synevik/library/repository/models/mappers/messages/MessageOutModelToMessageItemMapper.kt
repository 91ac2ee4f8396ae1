/*
 * Builds a UI MessageModel from an outgoing-message network model. Parsing runs in a fixed order:
 * copy identifiers and sender, derive bot parameters, split the text into parts with the injected
 * TextParserFactory, classify the message with HCMessageUtils.Checker, append file parts, then set
 * delivery state and a private label. A knowledge-base message ends with all of its parts replaced
 * by a single article part.
 */
package com.synevik.library.repository.models.mappers.messages

import com.gapps.library.utils.parseVideoUrl
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.Mapper
import com.synevik.library.utils.extensions.toFormattedTime
import com.synevik.library.utils.message.HCMessageUtils

internal class MessageOutModelToMessageItemMapper(
    private val textParserFactory: TextParserFactory
) : AbstractMessageMapper(), Mapper<MessageOutModel, MessageModel> {
    private suspend fun parse(model: MessageOutModel): MessageModel {
        val messageItem = MessageModel()
        messageItem.privateId = model.privateId
        messageItem.id = model.id ?: -1
        messageItem.createdAt = model.createdAt
        messageItem.chatId = model.chatId
        messageItem.senderId = model.senderId
        messageItem.from = MessageModel.From.fromValue(model.from)
        messageItem.isPrivate = model.type == "private"

        val botParameters = botAnswerToParameters(model.botAnswer)
        messageItem.isBotAnswer = model.botAnswer != null
        messageItem.botParameters = botParameters

        // Formatted text is preferred over raw text here, but the type checker and the video URL
        // below still read the raw text.
        val text = model.formattedText ?: model.text ?: ""
        messageItem.text = text

        messageItem.parts.addAll(
            textParserFactory.parse(
                messageItem,
                text,
                messageItem.from,
                botParameters
            )
        )

        messageItem.types =
            HCMessageUtils.Checker(model.text?.trim())
                .apply {
                    setFrom(model.from)
                    // Multiple is decided from text parts only, because file parts are appended
                    // after the checker runs; moving the file step earlier would change this flag.
                    setMultiple(messageItem.parts.size > 1)
                    // The article flag marks messages carrying an article.
                    setArticle(model.article != null)
                }
                .build()

        // Files that the file mapper turns into null are dropped before they become parts.
        val fileMapper = OutFileToMessageFileMapper(messageItem.body)
        model.files
            ?.mapNotNull { fileMapper.map(it) }
            ?.let { messageItem.parts.addAll(toMessageParts(it)) }

        messageItem.from = MessageModel.From.fromValue(model.from)
        messageItem.status = null
        messageItem.videoUrl = parseVideoUrl(model.text)
        messageItem.time = messageItem.timestamp.toFormattedTime()
        messageItem.isDeleted = false
        messageItem.isRead = false
        messageItem.readAt = model.readAt
        messageItem.isSent = true

        // Only isPrivate is passed, so the label is PRIVATE for internal non-system messages and
        // null for all others.
        messageItem.broadcast =
            parseMessageLabel(
                isPrivate = messageItem.isInternal && !messageItem.types.isSystem
            )

        // Knowledge-base messages discard every text and file part collected above. A missing
        // article still yields an Article part with id 0 and null fields.
        if (messageItem.types.isKbType) {
            messageItem.parts.clear()
            messageItem.parts.add(
                MessagePart.Article(
                    MessageModel.Article(
                        model.article?.id ?: 0,
                        model.article?.title,
                        model.article?.content,
                        model.article?.image,
                    )
                )
            )
        }

        return messageItem
    }

    override suspend fun map(model: MessageOutModel): MessageModel = parse(model)
}
