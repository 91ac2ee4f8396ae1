/*
 * Converts a list of remote knowledge-base articles into UI articles in the same order. It hands
 * kbLocale to KbArticleMapper so each article's availableInLocale is judged against that locale.
 */
package com.synevik.library.repository.models.mappers.kb.articles

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.ui.models.knowledge_base.KbArticle
import com.synevik.library.utils.Mapper

internal class KbArticlesListMapper(
    private val kbLocale: String
) : Mapper<List<NKbArticle>, List<KbArticle>> {

    override suspend fun map(value: List<NKbArticle>): List<KbArticle> {
        val mapper = KbArticleMapper(kbLocale)
        return value.map {
            mapper.map(it)
        }
    }
}
