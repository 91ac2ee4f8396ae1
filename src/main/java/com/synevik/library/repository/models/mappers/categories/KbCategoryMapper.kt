/*
 * Converts one remote category into the UI category, turning missing text fields into empty
 * strings and missing article or section lists into empty lists. Nested lists go through the
 * article and section list mappers with the same locale.
 */
package com.synevik.library.repository.models.mappers.categories

import com.synevik.library.repository.models.mappers.kb.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.utils.Mapper

class KbCategoryMapper(
    private val kbLocale: String
) : Mapper<NKbCategory?, KbCategory> {
    /**
     * A null input throws NullPointerException at the !! on uid, even though the parameter type
     * allows null.
     */
    override suspend fun map(input: NKbCategory?): KbCategory {
        // Counts, dates, ids and flags are copied over as they are; only the text fields and the
        // two nested lists get defaults.
        return KbCategory(
            uid = input!!.uid,
            title = input.title.orEmpty(),
            description = input.description.orEmpty(),
            languageCode = input.languageCode.orEmpty(),
            knowledgeBaseId = input.knowledgeBaseId.orEmpty(),
            quantityArticlesExcludingSections = input.quantityArticlesExcludingSections,
            publishDate = input.publishDate,
            quantityArticlesIncludingSections = input.quantityArticlesIncludingSections,
            parentId = input.parentId,
            index = input.index,
            isAutoSort = input.isAutoSort,
            isAutoAccess = input.isAutoAccess,
            isPublic = input.isPublic,
            slug = input.slug.orEmpty(),
            articles = input.articles
                ?.let { KbArticlesListMapper(kbLocale).map(it) }
                ?: emptyList(),
            sections = input.sections
                ?.let { KbSectionsListMapper(kbLocale).map(it) }
                ?: emptyList(),
        )
    }
}
