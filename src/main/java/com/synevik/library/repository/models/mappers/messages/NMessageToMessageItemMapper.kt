/*
 * Builds one MessageModel from a remote message by filling its fields inside an apply block, and
 * the order of the steps matters. Parts come first, either from the structured content items or
 * from the text parser. The type flags are then computed using the part count. Attachments can
 * then replace or extend the parts. Last, a knowledge-base type replaces all parts with a single
 * article. The text field starts out as the author name or the bot name, and later steps read that
 * value.
 */
package com.synevik.library.repository.models.mappers.messages

import com.gapps.library.utils.parseVideoUrl
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.Mapper
import com.synevik.library.utils.extensions.toDisplayTime
import com.synevik.library.utils.message.HCMessageUtils

internal class NMessageToMessageItemMapper(
    private val textParserFactory: TextParserFactory,
    private val techToMessageTechMapper: NTechToMessageTechMapper,
    private val contentMapper: NContentItemToMessageContentMapper
) : AbstractMessageMapper(), Mapper<NMessage, MessageModel> {

    override suspend fun map(data: NMessage): MessageModel = parseMessage(data)

    private suspend fun parseMessage(message: NMessage): MessageModel {
        return (MessageModel()).apply {
            // Falls back from the author name to the bot name and then to an empty string. This
            // value is what the text parser and the type checker receive below.
            text = message.authorName ?: message.chatBotParameters?.name ?: ""

            authorId = message.author.id

            id = message.id
            privateId = message.randomId
            chatId = message.chatId
            createdAt = message.createdAt.timestamp

            isRead = message.isReadFlag ?: false

            // A message counts as an option reply if it carries options at all or if its type is
            // "optionSelectionReply".
            isOptionReply = message.options != null || message.type == "optionSelectionReply"

            isPrivate = message.isPrivate

            isEdited = message.isEdited

            botParameters = toBotParameters(message.chatBotParameters, message.botAnswerId, message.type)

            tech = message.techData?.let { techToMessageTechMapper.map(it) }

            // Tech messages are forced to the sender "tech", so that From and the type checker
            // both ignore senderType for them.
            val cleanedType = if (message.isTechMessage) "tech" else message.senderType

            from = MessageModel.From.fromValue(cleanedType)

            title = message.headline ?: message.subject ?: ""

            // Null or empty contents go to the text parser. Otherwise the content items are mapped
            // together with the bot parameters.
            if (message.contents.isNullOrEmpty()) {
                val technicalParts = textParserFactory.parse(this, text ?: "", from, botParameters)
                parts.addAll(technicalParts)
            } else {
                val parsedParts = contentMapper.mapItems(message.contents, botParameters)
                parts.addAll(parsedParts)
            }

            // This checks only for null. An empty contents list therefore takes the subject
            // branch, even though its parts came from the text parser. The flagged state is passed
            // only in the null branch. setMultiple reads the parts built above, so this step must
            // come after them.
            types = if (message.contents == null) {
                HCMessageUtils.Checker(text?.trimIndent())
                            .apply {
                                setFrom(cleanedType)
                                setMultiple(parts.count() > 1)
                                setFlagged(message.isFlagged)
                            }
                            .build()
            } else {

                HCMessageUtils.Checker(message.subject?.trimIndent())
                            .apply {
                                setFrom(cleanedType)
                                setMultiple(parts.count() > 1)
                            }
                            .build()
            }

            // Null results from the file mapper are dropped.
            val fileMapper = NFileToMessageFileMapper(text)

            val attaches = message.files
                    ?.mapNotNull { fileMapper.map(it) }

            // When there were no content items and the message is not silent, the attachments
            // replace the text-parsed parts. Otherwise they are appended after the existing parts.
            if (!attaches.isNullOrEmpty()) {
                if (message.contents.isNullOrEmpty() && !message.isSilent) parts.clear()
                parts.addAll(toMessageParts(attaches))
            }

            videoUrl = parseVideoUrl(message.subject)

            time = timestamp.toDisplayTime()

            note = message.note

            status = message.status

            isSilent = message.isSilent

            // The id is -1 when the message has no broadcast.
            val broadcastCampaignId = message.broadcast?.id ?: -1

            // A bot-enabled message that is not an image counts as a button message and is never
            // labelled private.
            val isButtonMessage = isBotEnabled && !types.isImageType

            broadcast = parseMessageLabel(
                id = broadcastCampaignId,
                isPrivate = message.isPrivate && !isButtonMessage,
                isBroadcast = message.broadcast != null,
                isProactive = message.broadcast?.isProactive == true,
                isTargeted = message.broadcast?.isTargeted == true,
                isManualChat = message.broadcast?.isManualChat == true,
                isManualEmail = message.broadcast?.isManualEmail == true,
                isSentByEmailReply = message.broadcast?.isSentByEmailReply == true,
                isUnseenResent = message.broadcast?.isUnseenResent == true,
            )

            // A knowledge-base type discards every part built so far, including attachments, and
            // keeps one article. A missing attachment gives id 0 and a null url and title.
            if (types.isKbType) {
                val kbArticle = message.attachment
                parts.run {
                    clear()
                    add(MessagePart.Article(MessageModel.Article(
                        id = kbArticle?.id ?: 0,
                        url = kbArticle?.url,
                        title = kbArticle?.title
                    )))
                }
            }
        }
    }
}
