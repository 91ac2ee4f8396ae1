/*
 * Runs a repository chat action in the background in response to broadcast chat events. The opened
 * and replied paths use the type and id of the broadcast given at construction. The click path
 * uses the type and id passed to it. Each path launches a coroutine and maps TARGETED or
 * MANUAL_CHAT to one repository call. Other types do nothing, exceptions are only printed, and
 * only the reply path reports back through Listener.
 */
package com.synevik.library.ui.screens.chat

import com.synevik.library.repository.Repository
import com.synevik.library.ui.models.messages.MessageModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class MetricsDelegate(
    private val repository: Repository,
    private val broadcastData: MessageModel.Broadcast,
    private val listener: Listener
) : CoroutineScope {

    /**
     * Each access returns Dispatchers.Default with no Job, so launched work runs off the main
     * thread and has no parent that could cancel it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    fun setBroadcastChatOpened() {
        launch {
            try {
                when (broadcastData.type) {
                    MessageModel.Broadcast.Type.TARGETED -> repository.archiveChat(broadcastData.id)
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> repository.deleteMessages(broadcastData.id)
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setBroadcastMessageClicked(type: MessageModel.Broadcast.Type?, id: Int?) {
        // A null id or null type returns before anything is launched; for example, (TARGETED,
        // null) does nothing.
        id ?: return
        type ?: return
        launch {
            try {
                when (type) {
                    MessageModel.Broadcast.Type.TARGETED -> repository.deleteChat(id)
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> repository.blockChat(id)
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setBroadcastMessageReplied() {
        launch {
            try {
                when (broadcastData.type) {
                    MessageModel.Broadcast.Type.TARGETED -> repository.restoreChat(broadcastData.id)
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> repository.unarchiveChat(broadcastData.id)
                    else -> {
                    }
                }
                // This runs only if the repository call did not throw, and also for types that
                // matched no branch. It is called on a Default thread, not the main thread.
                listener.onMessageReplied()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface Listener {

        fun onMessageReplied()

    }

}
