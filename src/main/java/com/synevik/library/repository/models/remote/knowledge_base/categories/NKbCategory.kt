/*
 * Knowledge-base category, returned by the category calls and listed in search results. It may
 * nest its sections and their articles as well as its own articles.
 */
package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

/**
 * isPublic is the only flag that defaults to true. The counts and index default to 0, and the
 * nested lists default to null.
 */
class NKbCategory(
    val uid: Int = 0,
    val title: String? = null,
    val description: String? = null,
    val languageCode: String? = null,
    val knowledgeBaseId: String? = null,
    val quantityArticlesExcludingSections: Int = 0,
    val publishDate: Long? = null,
    val quantityArticlesIncludingSections: Int = 0,
    val parentId: Int? = null,
    val index: Int = 0,
    val isAutoSort: Boolean = false,
    val isAutoAccess: Boolean = false,
    val isPublic: Boolean = true,
    val slug: String? = null,
    val articles: List<NKbArticle>? = null,
    val sections: List<NKbSection>? = null
)
