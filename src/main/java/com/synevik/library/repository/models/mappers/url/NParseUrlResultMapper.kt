package com.synevik.library.repository.models.mappers.url

import com.synevik.library.repository.models.remote.url.NParseUrlResult

/** What a link in a chat points at: a KB article (by id) or an outside page. */
sealed class ParsedUrl {
    class Article(val id: Int, val title: String?) : ParsedUrl()
    class Other(val url: String) : ParsedUrl()
}

internal class NParseUrlResultMapper {
    fun map(url: String, response: NParseUrlResult): ParsedUrl =
        if (response.type == "article" && response.id != null) ParsedUrl.Article(response.id, response.title) else ParsedUrl.Other(url)
}
