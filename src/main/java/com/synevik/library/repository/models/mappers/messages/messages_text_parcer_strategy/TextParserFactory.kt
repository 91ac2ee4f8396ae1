/*
 * Picks a parsing strategy for a message part based on the sender role and the bot field type. It
 * then copies the strategy's resulting text back into the message. The strategies hold their
 * output in a mutable text property, so the factory reads it straight after calling parse. format
 * reuses the same strategies, always in the customer role, to get only the display string.
 */
package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart

internal class TextParserFactory(
    private val booleanStrategy: BooleanParserPlaceholderStrategy,
    private val dateStrategy: DateParserPlaceholderStrategy,
    private val systemStrategy: SystemParserPlaceholderStrategyI,
    private val defaultStrategy: DefaultParserPlaceholderStrategy
) {

    fun parse(
        currentMessage: MessageModel,
        text: String,
        role: MessageModel.From,
        parameters: MessageModel.BotParameters?
    ): List<MessagePart> {
        // The TECH role is checked first, so tech messages use the system strategy even when bot
        // parameters name a field type.
        val selectedStrategy = when {
            role == MessageModel.From.TECH -> systemStrategy
            parameters?.fieldType() == MessageModel.BotParameters.FieldType.BOOLEAN -> booleanStrategy
            parameters?.fieldType() == MessageModel.BotParameters.FieldType.DATE -> dateStrategy
            else -> defaultStrategy
        }

        // updateText must run after parse, because each strategy overwrites its shared text field
        // on every call.
        return selectedStrategy.parse(role, text, currentMessage)
            .also { currentMessage.updateText(selectedStrategy.text) }
    }

    /**
     * The system strategy is never used here. Because the role is always CUSTOMER, date values are
     * reformatted and the text from the latest parse is returned.
     */
    fun format(text: String, parameters: MessageModel.BotParameters?): String {
        val selectedStrategy = when (parameters?.fieldType()) {
            MessageModel.BotParameters.FieldType.BOOLEAN -> booleanStrategy
            MessageModel.BotParameters.FieldType.DATE -> dateStrategy
            else -> defaultStrategy
        }
        selectedStrategy.parse(MessageModel.From.CUSTOMER, text)
        return selectedStrategy.text
    }

}
