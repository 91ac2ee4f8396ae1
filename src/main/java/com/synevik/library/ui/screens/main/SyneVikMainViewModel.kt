package com.synevik.library.ui.screens.main

/** The main screen's model; the chat core needs only its view type. */
class SyneVikMainViewModel {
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
}
