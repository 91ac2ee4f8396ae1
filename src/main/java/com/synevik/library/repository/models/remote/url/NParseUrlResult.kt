/*
 * Result of parsing a URL: its type, id and title.
 */
package com.synevik.library.repository.models.remote.url

class NParseUrlResult(val type: String? = null, val id: Int? = null, val title: String? = null)
