/*
 * Uploads the files attached to an outgoing message before later handlers see it. Local uris are
 * first recorded in the files table as pending. They are then handed to UploadWarden together with
 * the chat id and local id. The returned ids are looked up again to rebuild the model's file list
 * from the stored rows.
 */
package com.synevik.library.repository.remote.messages.chains

import androidx.lifecycle.LifecycleOwner
import com.synevik.library.repository.remote.messages.UploadWarden
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.storage.database.dao.FilesDao
import com.synevik.library.repository.storage.database.models.chat.files.DFile
import com.synevik.library.utils.logger.HcLogger

internal class UploadFileHandler(
    private val lifecycleOwner: LifecycleOwner,
    private val filesDao: FilesDao,
    private val uploadWarden: UploadWarden,
    private val logger: HcLogger
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        // Files without a uri are dropped, and a null file list counts as empty, so such models
        // skip the upload.
        val uris = model.files?.mapNotNull {
            it.uri
        }?.toList() ?: emptyList()
        if (uris.isEmpty()) return super.handle(model)

        logger.log(TAG, "upload files. count: ${uris.count()}")

        // Files are stored as pending before the upload starts
        filesDao.insert(uris.map {
            DFile(
                it.toUri().toString(),
                it.fileName() ?: "",
                "",
                it.size(),
                "",
                it.mimeType(),
                DFile.Status.PENDING
            )
        })

        val uplodedFileIds = uploadWarden.upload(
            lifecycleOwner,
            uris,
            model.chatId,
            model.localId
        )

        // Ids with no stored row are left out, so the rebuilt list can be shorter than the set of
        // uploaded files.
        val files = uplodedFileIds.mapNotNull {
            filesDao.getFile(it)?.let { dFile ->
                MessageOutModel.File.Builder().apply {
                    url(dFile.url)
                    name(dFile.originalFilename)
                    type(dFile.mimeType)
                    size(dFile.size)
                    // The stored original filename fills both the name and the original name.
                    originalName(dFile.originalFilename)
                }.build()
            }
        }

        model.updateFiles(files)

        return super.handle(model)
    }

    private companion object {
        const val TAG = "BaseMessageHandler"
    }
}
