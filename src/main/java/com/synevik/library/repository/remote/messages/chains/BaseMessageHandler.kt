package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.messages.model.MessageOutModel

/** One step of the send chain: handles the message or passes it to the next step. */
internal abstract class BaseMessageHandler {
    private var next: BaseMessageHandler? = null

    fun setNext(handler: BaseMessageHandler) {
        next = handler
    }

    open suspend fun handle(model: MessageOutModel): Boolean = next?.handle(model) ?: true
}
