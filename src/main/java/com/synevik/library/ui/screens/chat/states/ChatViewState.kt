/*
 * Each state is either a stateless object or a class holding one private value that is read
 * through an accessor function. A consumer branches with when and takes the value from the matched
 * class.
 */
package com.synevik.library.ui.screens.chat.states

import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel

/** What the chat screen shows besides the messages; emitted by HcChatViewModel. */
sealed class ChatViewState {
    object Loading : ChatViewState()
    object NewChat : ChatViewState()
    object NewBroadcastChat : ChatViewState()
    object TeamOnline : ChatViewState()
    object TeamOffline : ChatViewState()
    object RatingRequestGone : ChatViewState()
    object ChatDeleted : ChatViewState()
    object PreChatFormRequest : ChatViewState()
    object DepartmentsFormRequest : ChatViewState()
    object WaitingFormRequestVisible : ChatViewState()
    object WaitingFormRequestGone : ChatViewState()
    object ChatBotAnswerRequestGone : ChatViewState()

    class RatingRequestVisible(private val id: Int) : ChatViewState() {
        fun ratingData() = id
    }

    class ChatCreated(private val chatId: Int) : ChatViewState() {
        fun chatId() = chatId
    }

    /**
     * Pairs the bot parameters of a message with the bot user, which may be null.
     */
    class ChatBotAnswerRequestVisible(
        private val parameters: MessageModel.BotParameters,
        private val bot: HcUserModel?
    ) : ChatViewState() {
        fun parameters() = parameters
        fun bot() = bot
    }

    /**
     * The error text may be null, so whoever shows it must supply its own fallback.
     */
    class Error(private val error: String?) : ChatViewState() {
        fun error() = error
    }
}
