/*
 * Knowledge-base section with its own nested articles. Only sectionId is non-null, defaulting to
 * 0; every other field may be null.
 */
package com.synevik.library.repository.models.remote.knowledge_base.sections

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

class NKbSection(
    val sectionId: Int = 0,
    val name: String? = null,
    val summary: String? = null,
    val position: Int? = null,
    val tags: List<String>? = null,
    val articlesCount: Int? = null,
    val slug: String? = null,
    val viewsCount: Int? = null,
    val path: String? = null,
    val ratings: Int? = null,
    val iconUrl: String? = null,
    val articles: List<NKbArticle>? = null
)
