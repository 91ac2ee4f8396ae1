/*
 * Converts one remote knowledge-base section into the UI KbSection model. Missing text, numbers
 * and lists become empty strings, zeros and empty lists, while ratings stay null when absent.
 */
package com.synevik.library.repository.models.mappers.sections

import com.synevik.library.repository.models.mappers.kb.articles.KbArticlesListMapper
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection
import com.synevik.library.ui.models.knowledge_base.KbRatingsCount
import com.synevik.library.ui.models.knowledge_base.KbSection
import com.synevik.library.utils.Mapper

/**
 * kbLocale is not used for the section's own fields; it is only passed on to KbArticlesListMapper
 * for nested articles.
 */
internal class KbSectionMapper(
    private val kbLocale: String
) : Mapper<NKbSection, KbSection> {

    override suspend fun map(from: NKbSection): KbSection {
        // articlesCount comes from the server field, not from the size of articles. A section with
        // null articles and articlesCount 5 therefore keeps the count 5 but gets an empty articles
        // list.
        return KbSection(
            sectionId = from.sectionId,
            name = from.name.orEmpty(),
            summary = from.summary.orEmpty(),
            position = from.position ?: 0,
            tags = from.tags ?: emptyList(),
            articlesCount = from.articlesCount ?: 0,
            slug = from.slug.orEmpty(),
            viewsCount = from.viewsCount ?: 0,
            path = from.path.orEmpty(),
            ratings = from.ratings?.let { KbRatingsCount(it) },
            iconUrl = from.iconUrl.orEmpty(),
            articles = from.articles?.let { KbArticlesListMapper(kbLocale).map(it) } ?: emptyList()
        )
    }
}
