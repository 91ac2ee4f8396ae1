/*
 * When isBroadcastReply is set, answers a broadcast chat. The message and an optional department
 * go into a body map, which is posted with replyBroadcastChatAsync for model.chatId. The returned
 * chat is emitted as ChatCreated. Other models defer to the base handler.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.repository.remote.messages.MessagesSender.SendEvent
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageSendModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class ReplyBroadcastChatHandler(
    private val api: MessageSenderApi,
    private val events: MutableSharedFlow<SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        if (!model.isBroadcastReply) {
            return super.handle(model)
        }

        logger.log("BaseMessageHandler", "reply broadcast chat")

        val bodyParams = hashMapOf<String, Any>().apply {
            put("message", MessageSendModel(model))
            // A null department leaves the key out of the body rather than sending it as null.
            model.department
                ?.let { put("department", it) }
        }

        with(api.replyBroadcastChatAsync(model.chatId, bodyParams)) {
            events.emit(SendEvent.ChatCreated(chat))
            return true
        }
    }
}
