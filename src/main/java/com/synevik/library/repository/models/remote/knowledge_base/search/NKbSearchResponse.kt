/*
 * Search answer nested as data.results, holding the categories, sections and articles found. Each
 * level defaults to an empty value.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

class NKbSearchResponse(val data: Data = Data()) {
    class Data(val results: Results = Results())

    /**
     * Category entries may be null, as in the list returned by getKbCategories.
     */
    class Results(
        val categories: List<NKbCategory?> = emptyList(),
        val sections: List<NKbSection> = emptyList(),
        val articles: List<NKbArticle> = emptyList()
    )
}
