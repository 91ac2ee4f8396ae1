package com.synevik.library.repository.models.remote.files

/** A file of a message as the server sends it; also the answer of an upload. */
class NFile(
    val url: String? = null,
    val fileName: String? = null,
    val size: Long? = null,
    val format: String? = null,
    val cdnName: String? = null
)
