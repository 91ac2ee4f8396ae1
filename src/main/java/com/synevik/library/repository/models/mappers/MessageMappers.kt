package com.synevik.library.repository.models.mappers

import com.synevik.library.repository.models.mappers.messages.MessageOutModelToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.MessageSocketEditToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper

/** The three message mappers the chat needs, handed on together. */
internal class MessageMappers(
    val messageMapper: NMessageToMessageItemMapper,
    val outModelMapper: MessageOutModelToMessageItemMapper,
    val socketEditMapper: MessageSocketEditToMessageItemMapper
)
