package com.synevik.library.repository.storage.database.models.chat.files

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A file picked for a message, keyed by its local path, with its upload state. */
@Entity
data class DFile(
    @PrimaryKey val path: String,
    val originalFilename: String,
    val cdnName: String,
    val size: Long,
    val url: String,
    val mimeType: String,
    val status: Status
) {
    enum class Status { PENDING, UPLOADING, UPLOADED, ERROR }
}
