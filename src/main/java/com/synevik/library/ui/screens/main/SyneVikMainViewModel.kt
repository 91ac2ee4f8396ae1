package com.synevik.library.ui.screens.main

import androidx.lifecycle.ViewModel
import com.synevik.library.repository.Repository

/** Picks the chat the SDK screen opens with. */
class SyneVikMainViewModel internal constructor(private val repository: Repository) : ViewModel() {

    /** How the SDK screen shows chats: the server's (type, mode) pair or a local override. */
    enum class ChatViewType {
        CHATS_LIST, CHAT_ONLY, KB_ONLY;

        companion object {
            fun from(type: Int, mode: Int): ChatViewType = when {
                type == 2 -> KB_ONLY
                type == 1 || mode == 1 -> CHAT_ONLY
                else -> CHATS_LIST
            }
        }
    }

    /** The chat of a tapped notification, else the customer's last chat, else -1 (a new chat). */
    internal fun chatToOpen(notificationChatId: Int): Int =
        notificationChatId.takeIf { it > 0 } ?: repository.getCurrentChatId()?.takeIf { it > 0 } ?: -1

    /** The application shows only its knowledge base (its chat view type), when the KB is on. */
    internal fun opensKnowledgeBase() = repository.chatViewType == ChatViewType.KB_ONLY && repository.getKbEnabled()

    internal fun hasChats() = repository.getCurrentChatId()?.let { it > 0 } ?: false
}
