/*
 * Knowledge-base article, returned by the article call and nested in categories, sections and
 * search results, plus the short preview of one article.
 */
package com.synevik.library.repository.models.remote.knowledge_base.article

/**
 * Only id and views are non-null, with defaults of 0. Every other field is nullable and defaults
 * to null.
 */
class NKbArticle(
    val id: Int = 0,
    val title: String? = null,
    val description: String? = null,
    val views: Int = 0,
    val position: Int? = null,
    val categoryId: Int? = null,
    val categoryTitle: String? = null,
    val order: Int? = null,
    val url: String? = null,
    val preview: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val authorId: Int? = null,
    val authorName: String? = null,
    val rating: Int? = null,
    val body: String? = null,
    val shortLink: String? = null,
    val metaTitle: String? = null,
    val published: Boolean? = null,
    val keywords: String? = null,
    val tags: String? = null,
    val ratingsCount: Int? = null,
    val languages: List<String>? = null
)

/**
 * Answer of the article preview call: title and description only.
 */
class NKbArticlePreview(val title: String? = null, val description: String? = null)
