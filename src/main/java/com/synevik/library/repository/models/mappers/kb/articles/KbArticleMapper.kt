/*
 * Converts one remote knowledge-base article into the UI article model. Missing text becomes an
 * empty string, missing numbers become -1 and a missing published flag becomes false. Language
 * codes go through NKbConfigLanguageMapper, and availability depends on whether the kbLocale
 * passed in appears in the article's language list.
 */
package com.synevik.library.repository.models.mappers.kb.articles

import com.synevik.library.repository.models.mappers.kb.config.NKbConfigLanguageMapper
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.ui.models.knowledge_base.KbArticle
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import com.synevik.library.ui.models.knowledge_base.KbRatingsCount
import com.synevik.library.utils.Mapper

internal class KbArticleMapper(
    private val kbLocale: String
) : Mapper<NKbArticle, KbArticle> {

    /**
     * Built in one constructor call with no ordering between fields. A missing ratingsCount stays
     * null rather than becoming an empty KbRatingsCount.
     */
    override suspend fun map(value: NKbArticle): KbArticle =
        KbArticle(
            id = value.id,
            title = value.title ?: "",
            description = value.description ?: "",
            views = value.views,
            position = value.position ?: -1,
            categoryId = value.categoryId ?: -1,
            categoryTitle = value.categoryTitle ?: "",
            order = value.order ?: -1,
            urlTitle = value.url ?: "",
            preview = value.preview ?: "",
            createdAt = value.createdAt,
            updatedAt = value.updatedAt,
            authorId = value.authorId.toString(),
            authorName = value.authorName,
            rating = value.rating.toString(),
            text = value.body,
            shortLink = value.shortLink,
            metaTitle = value.metaTitle ?: "",
            published = value.published ?: false,
            metaKeywords = value.keywords ?: "",
            metaDescription = value.tags ?: "",
            ratingsCount = value.ratingsCount?.let { KbRatingsCount(it) },
            languages = mapLanguages(value.languages),
            availableInLocale = isAvailableInLocale(value)
        )

    private suspend fun mapLanguages(value: List<String>?): List<KbConfigData.Language> {
        // A null list and an empty list both give an empty result, so callers never get null.
        if (value.isNullOrEmpty()) return emptyList()
        // One mapper is created per call and reused for each code, so output order matches input
        // order.
        val mapper = NKbConfigLanguageMapper()
        return value.map { mapper.map(it) }
    }

    // An article without a language list is treated as available in every locale.
    private fun isAvailableInLocale(value: NKbArticle): Boolean =
        value.languages?.contains(kbLocale)
            ?: true
}
