/*
 * Maps server files and outgoing message files to MessageModel.File, and both use one type
 * classifier. A file without a URL maps to null.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.files.NFile
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.Mapper

/**
 * The match is case-sensitive, by prefix or exact extension. "image/png" and "png" give IMAGE,
 * "video/mp4" gives VIDEO, and "PNG", "pdf" or null give FILE.
 */
private fun fileType(format: String?): MessageModel.File.Type = when {
    format == null -> MessageModel.File.Type.FILE
    format.startsWith("image") || format in setOf("png", "jpg", "jpeg", "gif", "webp") -> MessageModel.File.Type.IMAGE
    format.startsWith("video") || format in setOf("mp4", "mov", "webm") -> MessageModel.File.Type.VIDEO
    else -> MessageModel.File.Type.FILE
}

/** A server file of a message; the message text is the caption (unused for the part itself). */
internal class NFileToMessageFileMapper(private val text: String?) : Mapper<NFile, MessageModel.File?> {
    /**
     * A missing size becomes 0L. Name and format are taken from the server file.
     */
    override suspend fun map(from: NFile): MessageModel.File? =
        from.url?.let { MessageModel.File(fileType(from.format), it, from.size ?: 0L, from.fileName) }
}

internal class OutFileToMessageFileMapper(private val body: String?) : Mapper<MessageOutModel.File, MessageModel.File?> {
    /**
     * Type, size and name come from the outgoing model's own fields, and size is used without a
     * default.
     */
    override suspend fun map(from: MessageOutModel.File): MessageModel.File? =
        from.url?.let { MessageModel.File(fileType(from.type), it, from.size, from.name) }
}
