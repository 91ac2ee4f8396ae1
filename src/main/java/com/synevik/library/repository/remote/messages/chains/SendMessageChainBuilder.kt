/*
 * Links handlers into one chain in the order they are added and starts it from the first handler.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.messages.model.MessageOutModel

internal class SendMessageChainBuilder {

    private var firstHandler: BaseMessageHandler? = null
    private var lastHandler: BaseMessageHandler? = null

    fun addHandler(handler: BaseMessageHandler): SendMessageChainBuilder {
        if (firstHandler == null) {
            firstHandler = handler
        }

        // On the first call this only records lastHandler. Each later call links the previous last
        // handler to the new one through setNext.
        lastHandler?.let {
            it.setNext(handler)
            lastHandler = handler
        } ?: kotlin.run {
            lastHandler = handler
        }

        return this
    }

    suspend fun handle(model: MessageOutModel) {
        // With no handlers added this does nothing, and the Boolean result is discarded.
        firstHandler?.handle(model)
    }
}
