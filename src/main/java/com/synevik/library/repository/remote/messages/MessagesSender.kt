/*
 * The public send methods build a MessageOutModel and pass it to send, which runs a freshly built
 * handler chain on the main thread. Most handlers are given the shared events flow, which callers
 * observe through sendEvents(). send itself emits only a MessageError, when the chain throws. The
 * upload step gets a lifecycle owner that stays resumed for the sender's lifetime.
 */
package com.synevik.library.repository.remote.messages

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.messages.chains.BotAnswerHandler
import com.synevik.library.repository.remote.messages.chains.CheckFilesMessageHandler
import com.synevik.library.repository.remote.messages.chains.CreateChatHandler
import com.synevik.library.repository.remote.messages.chains.CreateTempMessageHandler
import com.synevik.library.repository.remote.messages.chains.NotifyMessageSentHandler
import com.synevik.library.repository.remote.messages.chains.ReplyBroadcastChatHandler
import com.synevik.library.repository.remote.messages.chains.SendMessageChainBuilder
import com.synevik.library.repository.remote.messages.chains.SendMessageModelHandler
import com.synevik.library.repository.remote.messages.chains.UpdateMessageModelHandler
import com.synevik.library.repository.remote.messages.chains.UploadFileHandler
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.storage.database.dao.FilesDao
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

/** Sends messages through the chain of handlers in chains/ and reports what happens as SendEvents. */
internal class MessagesSender(
    private val appContext: Context,
    private val hcApi: HcApi,
    private val botApi: BotApi,
    private val filesDao: FilesDao,
    private val uploadWarden: UploadWarden,
    private val logger: HcLogger,
    private val accountOwnerType: String
) {
    /**
     * What a send can report: a created chat, an error with a text code, the sent message (which
     * may be null), and temporary message models.
     */
    sealed class SendEvent {
        class ChatCreated(val chatData: NChatData) : SendEvent()
        class MessageError(val chatId: Int, val messageCode: String) : SendEvent()
        class MessagesSent(val message: NMessage?) : SendEvent()
        class TempMessageDataCreated(val messages: List<MessageOutModel>) : SendEvent()
    }

    /**
     * No replay and 64 extra buffer slots. With no collector an emitted event is dropped, so a
     * collector that starts late misses earlier events. With slow collectors, emit suspends once
     * 64 events are waiting.
     */
    private val events = MutableSharedFlow<SendEvent>(extraBufferCapacity = 64)

    /** The lifecycle the uploads are observed in: the sender's, active as long as it exists. */
    private val uploadsOwner = object : LifecycleOwner {
        // createUnsafe skips the main-thread checks. The state is set to RESUMED once and never
        // lowered, so observers bound to this owner stay active until they are removed.
        private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }

        override fun getLifecycle(): Lifecycle = registry
    }

    fun sendEvents(): SharedFlow<SendEvent> = events.asSharedFlow()

    /**
     * A new chain is built for each send, with handlers added in this order.
     * NotifyMessageSentHandler is appended last, and only when notifyReply is true, which only
     * sendReply passes.
     */
    private fun chain(notifyReply: Boolean) = SendMessageChainBuilder()
        .addHandler(CreateTempMessageHandler(events, logger))
        .addHandler(CheckFilesMessageHandler(MAX_FILE_SIZE, events, logger))
        .addHandler(UploadFileHandler(uploadsOwner, filesDao, uploadWarden, logger))
        .addHandler(BotAnswerHandler(botApi, events, logger))
        .addHandler(UpdateMessageModelHandler(hcApi, events, logger))
        .addHandler(CreateChatHandler(hcApi, events, logger))
        .addHandler(ReplyBroadcastChatHandler(hcApi, events, logger))
        .addHandler(SendMessageModelHandler(hcApi, events, logger))
        .apply { if (notifyReply) addHandler(NotifyMessageSentHandler(appContext)) }

    /** Sends a message; a null chat id starts a new chat. */
    suspend fun sendMessage(
        chatId: Int?,
        text: String,
        replyId: Int? = null,
        metadata: Map<String, Any?>? = null,
        online: Boolean = true,
        isBroadcast: Boolean = false,
        department: Int? = null
    ) = send(MessageOutModel(chatId ?: -1, text, replyId, metadata, isBroadcastReply = isBroadcast, department = department, from = accountOwnerType), false)

    /** Sends a message with files (uploaded first). */
    suspend fun sendFile(chatId: Int?, files: List<MessageOutModel.File>, text: String? = null) =
        send(MessageOutModel(chatId ?: -1, text, files = files, from = accountOwnerType), false)

    /** Sends a reply written in a notification; the notification is then told it was sent. */
    suspend fun sendReply(chatId: Int, text: String, isBroadcast: Boolean) =
        send(MessageOutModel(chatId, text, isBroadcastReply = isBroadcast, from = accountOwnerType), true)

    /**
     * The text is null and the answer travels in botAnswer. chatId is non-null here, so no -1 chat
     * id is used.
     */
    suspend fun sendBotAnswer(chatId: Int, answer: MessageOutModel.BotAnswer) =
        send(MessageOutModel(chatId, null, botAnswer = answer, from = accountOwnerType), false)

    /** Runs on the main thread: the upload step observes WorkManager's LiveData. */
    private suspend fun send(model: MessageOutModel, notifyReply: Boolean) = withContext(Dispatchers.Main.immediate) {
        // Any exception from the chain is logged and turned into a MessageError with the code
        // error_message_sending, carrying model.chatId. When sendMessage or sendFile got no chat
        // id, that value was built from -1.
        try {
            chain(notifyReply).handle(model)
        } catch (e: Exception) {
            logger.error("HCMessagesSender", e)
            events.emit(SendEvent.MessageError(model.chatId, "error_message_sending"))
        }
    }

    private companion object {
        /**
         * 25 × 1024 × 1024 = 26,214,400 bytes, the limit given to the file check step.
         */
        const val MAX_FILE_SIZE = 25 * 1024 * 1024
    }
}
