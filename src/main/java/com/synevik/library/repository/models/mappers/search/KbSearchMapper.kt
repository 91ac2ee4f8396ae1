/*
 * Flattens a knowledge-base search response into a single list of search items. Categories,
 * sections and articles are each converted by their own list mapper, all sharing the same
 * kbLocale, and each result is then wrapped in its matching KbSearchItem variant.
 */
package com.synevik.library.repository.models.mappers.search

import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.kb.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import com.synevik.library.ui.models.knowledge_base.KbSearchItem
import com.synevik.library.utils.Mapper

internal class KbSearchMapper(
    private val kbLocale: String,
) : Mapper<NKbSearchResponse, List<KbSearchItem>> {
    override suspend fun map(from: NKbSearchResponse): List<KbSearchItem> {
        // The three lists are read from from.data.results and mapped one after another.
        val categories = KbCategoriesListMapper(kbLocale).map(from.data.results.categories)
        val sections = KbSectionsListMapper(kbLocale).map(from.data.results.sections)
        val articles = KbArticlesListMapper(kbLocale).map(from.data.results.articles)

        // The output order is fixed: all categories, then all sections, then all articles. For
        // example, 2 categories, 1 section and 3 articles give six items, with the articles at
        // indexes 3 to 5.
        return categories.map { KbSearchItem.Category(it) } +
            sections.map { KbSearchItem.Section(it) } +
            articles.map { KbSearchItem.Article(it) }
    }
}
