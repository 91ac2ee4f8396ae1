package com.synevik.library.repository.remote.helpers

/** Hands on which messages of a chat the other side has read. */
class ReadMessagesHandler(private val listener: Listener) {
    interface Listener {
        fun onMessagesRead(chatId: Int, ids: List<Int>)
    }

    fun processState(sourceChatId: Int, readMessagesIds: List<Int>) {
        if (readMessagesIds.isNotEmpty()) listener.onMessagesRead(sourceChatId, readMessagesIds)
    }
}
