package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart

/** Turns a message text into parts; text keeps the text as the strategy shows it. */
internal interface TextParserPlaceholderStrategy {
    var text: String

    fun parse(role: MessageModel.From, text: String, currentMessage: MessageModel? = null): List<MessagePart>
}

internal interface SystemParserPlaceholderStrategyI : TextParserPlaceholderStrategy
