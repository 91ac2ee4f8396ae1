/*
 * Sends a customer's reply to a bot prompt and reports the resulting message as sent. Models that
 * are not bot answers go to the base handler. Otherwise the answer is posted through botApi. The
 * returned message, or a new blank NMessage if none comes back, is overwritten with local values
 * and emitted as MessagesSent.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.models.remote.messages.NChatBotParameters
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.messages.MessagesSender.SendEvent
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageSendModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class BotAnswerHandler(
    private val botApi: BotApi,
    private val events: MutableSharedFlow<SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        if (!model.isBotAnswer) {
            return super.handle(model)
        }

        logger.log("BaseMessageHandler", "bot answer")

        // A model flagged as a bot answer must carry botAnswer. If it does not, this exception
        // escapes handle and no event is emitted.
        val answer = model.botAnswer ?: throw IllegalArgumentException("Bot answer is null")

        with(botApi.sendResponse(answer)) {
            // The server may return no message; a blank one is filled in locally instead
            val message = (nMsg ?: NMessage()).apply {
                randomId = model.randomId
                msg = MessageSendModel(model).encodeToBase64()
                isReadFlag = false
                type = "optionSelectionReply"
                // chatBotMessageId becomes null when answer.extra or its bot part is null.
                chatBotParameters = NChatBotParameters(
                    type = "dataCollectionReply",
                    chatBotMessageId = answer.extra?.bot?.messageId
                )
                senderType = "customer"
                chatId = model.chatId
                // The creation time is reset to zero even when the server returned its own
                // message.
                createdAt = TimeData(0L)
            }

            events.emit(SendEvent.MessagesSent(message))

            return true
        }
    }
}
