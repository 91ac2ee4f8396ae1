/*
 * Shared helpers for message mappers: they turn bot parameters or bot answers into
 * MessageModel.BotParameters, pick a broadcast label from a set of flags, and split attached files
 * into image and generic file parts. Both bot conversions go through one private field-type
 * resolver, so a type string is classified the same way whichever source it came from. Subclasses
 * call these helpers while building a MessageModel, and the class holds no state of its own.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.messages.NChatBotParameters
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart

internal abstract class AbstractMessageMapper {
    /**
     * Known type strings map straight to a field type. "dataCollectionReply" is instead classified
     * by its reply text. Any other or null type falls back to COLLECTION when options exist, then
     * to BLOCK_INPUT when a block id exists, and otherwise to NONE.
     */
    private fun resolveFieldType(
        fieldType: String?,
        hasCollection: Boolean,
        isBlockInput: Boolean,
        replyValue: String
    ): MessageModel.BotParameters.FieldType {
        return when (fieldType) {
            "dataCollectionReply" -> {
                when {
                    // Only the exact lowercase strings count as boolean, so "True" falls through
                    // to the date check and then to NONE.
                    replyValue == "true" || replyValue == "false" -> {
                        MessageModel.BotParameters.FieldType.BOOLEAN
                    }
                    // Date or date-time values such as 2020-01-31T10:15 or 2020-01-31 10:15:30
                    replyValue.matches("\\d{4}-\\d{2}-\\d{2}[T|\\s]\\d{2}:\\d{2}(?::\\d{2})?".toRegex()) -> {
                        MessageModel.BotParameters.FieldType.DATE
                    }
                    else -> MessageModel.BotParameters.FieldType.NONE
                }
            }
            "string" -> MessageModel.BotParameters.FieldType.STRING
            "integer" -> MessageModel.BotParameters.FieldType.INT
            "float" -> MessageModel.BotParameters.FieldType.FLOAT
            "url" -> MessageModel.BotParameters.FieldType.URL
            "boolean" -> MessageModel.BotParameters.FieldType.BOOLEAN
            "date" -> MessageModel.BotParameters.FieldType.DATE
            "optionSelection" -> MessageModel.BotParameters.FieldType.COLLECTION
            else -> when {
                // Collection wins over block input: with both options and a block id present, the
                // result is COLLECTION.
                hasCollection -> MessageModel.BotParameters.FieldType.COLLECTION
                isBlockInput -> MessageModel.BotParameters.FieldType.BLOCK_INPUT
                else -> MessageModel.BotParameters.FieldType.NONE
            }
        }
    }

    /**
     * Returns null when no parameters arrive. An explicit params.type takes precedence over
     * fallbackType. An empty options list counts as no collection, while the options themselves
     * pass through as they are, so a null list stays null.
     */
    fun toBotParameters(
        parameters: NChatBotParameters?,
        text: String?,
        fallbackType: String?
    ): MessageModel.BotParameters? {
        val params = parameters ?: return null
        return MessageModel.BotParameters(
            params.options?.map { MessageModel.AnswerVariant(it.value, it.label) },
            params.message,
            params.blockId,
            text,
            resolveFieldType(
                fieldType = params.type ?: fallbackType,
                hasCollection = !params.options.isNullOrEmpty(),
                isBlockInput = !params.blockId.isNullOrBlank(),
                replyValue = params.value.orEmpty()
            ),
            params.items
        )
    }

    /**
     * The type is always forced to dataCollectionReply, so the result is BOOLEAN, DATE or NONE
     * depending only on the reply value; hasCollection and isBlockInput play no part in that
     * branch. A missing reply gives an empty value and thus NONE.
     */
    fun botAnswerToParameters(answer: MessageOutModel.BotAnswer?): MessageModel.BotParameters? {
        answer ?: return null
        return MessageModel.BotParameters(
            null,
            null,
            null,
            "",
            resolveFieldType(
                fieldType = "dataCollectionReply",
                hasCollection = answer.variables?.reply?.optionId != null,
                isBlockInput = false,
                replyValue = answer.variables?.reply?.value.orEmpty()
            ),
            emptyList()
        )
    }

    /**
     * Flags are checked in a fixed order and the first match wins. Private beats every broadcast
     * kind, each broadcast subtype also needs isBroadcast, and unseen-resent is tested before
     * sent-by-email-reply. For example, isBroadcast with both isTargeted and isManualChat true
     * gives TARGETED, and with no flag set the result is null.
     */
    fun parseMessageLabel(
        id: Int = -1,
        isPrivate: Boolean = false,
        isBroadcast: Boolean = false,
        isProactive: Boolean = false,
        isTargeted: Boolean = false,
        isManualChat: Boolean = false,
        isManualEmail: Boolean = false,
        isSentByEmailReply: Boolean = false,
        isUnseenResent: Boolean = false
    ): MessageModel.Broadcast? {
        return when {
            isPrivate -> MessageModel.Broadcast(id, MessageModel.Broadcast.Type.PRIVATE)
            isBroadcast && isProactive ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.PROACTIVE)
            isBroadcast && isTargeted ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.TARGETED)
            isBroadcast && isManualChat ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.MANUAL_CHAT)
            isBroadcast && isManualEmail ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.MANUAL_EMAIL)
            isUnseenResent ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.UNSEEN_RESENT)
            isSentByEmailReply ->
                MessageModel.Broadcast(id, MessageModel.Broadcast.Type.SENT_BY_EMAIL_REPLY)
            else -> null
        }
    }

    /**
     * Keeps file order. Images become Image parts carrying only url and size, while every other
     * type wraps the whole file.
     */
    fun toMessageParts(files: List<MessageModel.File>): List<MessagePart> {
        return files.map {
            when (it.type) {
                MessageModel.File.Type.IMAGE -> MessagePart.Image(it.url, it.size)
                else -> MessagePart.File(it)
            }
        }
    }
}
