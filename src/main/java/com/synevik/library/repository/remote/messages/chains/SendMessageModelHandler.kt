/*
 * Posts an outgoing message to the chat API as one step in a handler chain built on
 * BaseMessageHandler. The model's chat id and a MessageSendModel built from the model go to
 * sendMessageAsync. When a message comes back, it is emitted as MessagesSent on the shared event
 * flow before the model goes on to the base handler.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageSendModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class SendMessageModelHandler(
    private val api: MessageSenderApi,
    private val events: MutableSharedFlow<MessagesSender.SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        logger.log(TAG, "send message")

        val chatId = model.chatId

        val messageSendModel = MessageSendModel(model)

        val response = api.sendMessageAsync(chatId, messageSendModel)

        // No message in the response ends the chain; otherwise it is published and the chain goes on
        response.message?.let { message ->
            events.emit(MessagesSender.SendEvent.MessagesSent(message))
            return super.handle(model)
        }
        // If no message is returned, the base handler is skipped and true is reported.
        return true
    }

    private companion object {
        const val TAG = "BaseMessageHandler"
    }
}
