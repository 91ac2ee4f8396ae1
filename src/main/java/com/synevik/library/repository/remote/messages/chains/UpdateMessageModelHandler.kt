/*
 * Edits an existing message through the API when the model is flagged as an update, and otherwise
 * leaves the model to the base handler. A successful edit emits MessagesSent and stops there with
 * true. A response without a message falls through to the base handler instead.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageUpdateModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class UpdateMessageModelHandler(
    private val api: MessageSenderApi,
    private val events: MutableSharedFlow<MessagesSender.SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        // Models that are not flagged as updates pass on untouched.
        if (model.isUpdate.not()) return super.handle(model)

        logger.log(TAG, "update message")

        val updateModel = MessageUpdateModel(model)

        val response = api.updateMessageAsync(
            chatId = model.chatId,
            messageId = model.messageId ?: -1,
            model = updateModel
        )

        response.message?.let { message ->
            events.emit(MessagesSender.SendEvent.MessagesSent(message))
            return true
        }
        return super.handle(model)
    }

    private companion object {
        const val TAG = "BaseMessageHandler"
    }
}
