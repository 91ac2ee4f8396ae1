/*
 * Emits the outgoing model as a one-element TempMessageDataCreated event and then always defers to
 * the base handler. The event is therefore emitted before anything later in the chain runs.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.messages.MessagesSender.SendEvent
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class CreateTempMessageHandler(
    private val events: MutableSharedFlow<SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        logger.log("BaseMessageHandler", "create temp message")
        events.emit(SendEvent.TempMessageDataCreated(listOf(model)))
        return super.handle(model)
    }
}
