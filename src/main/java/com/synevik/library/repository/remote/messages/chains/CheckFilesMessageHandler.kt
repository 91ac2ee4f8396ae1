/*
 * Checks each attached file before the chain goes on. The first file with a null uri, or with a
 * size above maxFileSize, emits a MessageError and stops the chain with false. A null file list,
 * or files that all pass, defer to the base handler.
 */
package com.synevik.library.repository.remote.messages.chains

import com.synevik.library.repository.remote.messages.MessagesSender.SendEvent
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.flow.MutableSharedFlow

internal class CheckFilesMessageHandler(
    private val maxFileSize: Int,
    private val events: MutableSharedFlow<SendEvent>,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        logger.log("BaseMessageHandler", "check files size")
        model.files?.forEach {
            val uri = it.uri

            if (uri == null) {
                logger.log("BaseMessageHandler", "file uri is null")
                events.emit(SendEvent.MessageError(model.chatId, "error_open_file"))
                return false
            }

            // The limit is inclusive: with maxFileSize 10, a size of 10 passes and 11 fails.
            if (uri.size() > maxFileSize) {
                logger.log("BaseMessageHandler", "file size is too big")
                events.emit(SendEvent.MessageError(model.chatId, "error_file_size"))
                return false
            }
        }

        return super.handle(model)
    }
}
