/*
 * Every state exposes its messages as a list through messages(), so a consumer can handle all
 * three kinds in the same way. The update and delete states also give their single message, which
 * messages() wraps in a one-element list.
 */
package com.synevik.library.ui.screens.chat.states

import com.synevik.library.ui.models.messages.MessageModel

/** A change of single messages in the open chat, after the first page. */
sealed class MessageViewState {
    abstract fun messages(): List<MessageModel>

    class NewMessages(private val messages: List<MessageModel>) : MessageViewState() {
        override fun messages() = messages
    }

    class UpdateMessage(private val message: MessageModel) : MessageViewState() {
        fun message() = message
        override fun messages() = listOf(message)
    }

    class DeleteMessage(private val message: MessageModel) : MessageViewState() {
        fun message() = message
        override fun messages() = listOf(message)
    }
}
