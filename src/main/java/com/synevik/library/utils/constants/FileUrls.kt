package com.synevik.library.utils.constants

import com.synevik.library.di.getApiUrl

/** The full address of a file the server gives as a path; full addresses stay as they are. */
fun buildFileUrl(size: Int, path: String?): String? = when {
    path.isNullOrBlank() -> null
    path.startsWith("http") -> path
    else -> getApiUrl().trimEnd('/') + "/" + path.trimStart('/')
}
