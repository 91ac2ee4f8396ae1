/*
 * Base strategy: records the raw text and splits it into message parts for the given role.
 */
package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.message.toMessageParts

internal open class DefaultParserPlaceholderStrategy : TextParserPlaceholderStrategy {

    override var text: String = ""

    override fun parse(
        role: MessageModel.From,
        text: String,
        currentMessage: MessageModel?
    ): List<MessagePart> {
        this.text = text

        // When toMessageParts returns null, an empty part list is returned instead, while text
        // still holds the input.
        return text.toMessageParts(role)
            ?: emptyList()
    }
}
