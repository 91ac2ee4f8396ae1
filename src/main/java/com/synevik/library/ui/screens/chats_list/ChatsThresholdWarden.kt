/*
 * Forwards each threshold it is given straight to the listener, null included, after logging its
 * warningMs. It keeps no state, so an equal value passed twice reaches the listener twice.
 */
package com.synevik.library.ui.screens.chats_list

import com.synevik.library.ui.models.chat.ChatCreationThreshold
import com.synevik.library.utils.logger.HcLogger

/** Tells its listener when the chat-creation limit is reached or cleared. */
class ChatsThresholdWarden(
    private val listener: Listener,
    private val logger: HcLogger
) {
    interface Listener {
        fun onThresholdChanged(threshold: ChatCreationThreshold?)
    }

    fun update(threshold: ChatCreationThreshold?) {
        logger.debug("ChatsThresholdWarden", "threshold: ${threshold?.warningMs}")
        listener.onThresholdChanged(threshold)
    }
}
