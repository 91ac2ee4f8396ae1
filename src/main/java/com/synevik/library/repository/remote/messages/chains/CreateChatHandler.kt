/*
 * When the model is flagged isNewChat, creates a new chat that carries the first message. The
 * message, department and agent id are wrapped in a ChatOutModel and sent through createChatAsync.
 * The returned chat is then emitted as ChatCreated. Other models defer to the base handler.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.repository.remote.messages.MessagesSender.SendEvent
import com.synevik.library.repository.remote.messages.model.ChatOutModel
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageSendModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class CreateChatHandler(
    private val api: MessageSenderApi,
    private val events: MutableSharedFlow<SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        if (!model.isNewChat) {
            return super.handle(model)
        }

        logger.log("BaseMessageHandler", "create chat")

        val department = model.department
        val agent = model.agentId
        val chatModel = ChatOutModel(MessageSendModel(model), department, agent)

        // If this call throws, the exception leaves handle and no event is emitted.
        with(api.createChatAsync(chatModel)) {
            events.emit(SendEvent.ChatCreated(chat))
            // Returning here skips the base handle, so nothing later in the chain sees this model.
            return true
        }
    }
}
