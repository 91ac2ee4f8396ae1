/*
 * Models of the knowledge base: a category holds sections and articles, and a section holds
 * articles. KbSearchItem wraps each of those, plus a header, as one row of the search list.
 * KbArticle adds a customer rating to its server fields, and that rating can be changed only
 * through setRating. CategoryDetailBlock is one row of a category's detail view, with flags for
 * its place and for any hidden entries.
 */
package com.synevik.library.ui.models.knowledge_base

class KbArticle(
    val id: Int,
    val title: String,
    val description: String,
    val views: Int,
    val position: Int,
    val categoryId: Int,
    val categoryTitle: String,
    val order: Int,
    val urlTitle: String,
    val preview: String,
    val createdAt: Long?,
    val updatedAt: Long?,
    val authorId: String,
    val authorName: String?,
    val rating: String,
    val text: String?,
    val shortLink: String?,
    val metaTitle: String,
    val published: Boolean,
    val metaKeywords: String,
    val metaDescription: String,
    val ratingsCount: KbRatingsCount?,
    val languages: List<KbConfigData.Language>,
    val availableInLocale: Boolean
) {
    /** The customer's own rating of the article (local history), null when not rated. */
    var userRating: Int? = null
        private set

    val isLocalized get() = availableInLocale

    fun setRating(rating: Int?) {
        userRating = rating
    }
}

class KbCategory(
    val uid: Int,
    val title: String = "",
    val description: String = "",
    val languageCode: String,
    val knowledgeBaseId: String,
    val quantityArticlesExcludingSections: Int,
    val publishDate: Long?,
    val quantityArticlesIncludingSections: Int,
    val parentId: Int?,
    val index: Int,
    val isAutoSort: Boolean,
    val isAutoAccess: Boolean,
    val isPublic: Boolean,
    val slug: String,
    val articles: List<KbArticle>,
    val sections: List<KbSection>
)

class KbSection(
    val sectionId: Int,
    val name: String,
    val summary: String,
    val position: Int,
    val tags: List<String>,
    val articlesCount: Int,
    val slug: String,
    val viewsCount: Int,
    val path: String,
    val ratings: KbRatingsCount?,
    val iconUrl: String,
    val articles: List<KbArticle>
)

class KbConfigData(
    val categoryId: Int,
    val isEnabled: Boolean,
    val defaultLanguage: String?,
    val languages: List<Language>
) {
    /**
     * A language with no name given uses its code as its name, so Language("en") has the name
     * "en".
     */
    class Language(val code: String, val name: String = code)
}

class KbRatingsCount(val count: Int)

/**
 * Sealed, so a when over the search rows can cover its four kinds without an else branch.
 */
sealed class KbSearchItem {
    /** The "N results" row the search list starts with. */
    object Header : KbSearchItem()
    class Category(val category: KbCategory) : KbSearchItem()
    class Section(val section: KbSection) : KbSearchItem()
    class Article(val article: KbArticle) : KbSearchItem()
}

/**
 * Only type must be given; every other field defaults to empty text, 0 or false.
 */
class CategoryDetailBlock(
    val type: Int,
    val title: String = "",
    val description: String = "",
    val topicId: Int = 0,
    val uid: Int = 0,
    val isLast: Boolean = false,
    val sectionId: Int = 0,
    val isHidden: Boolean = false,
    val hiddenCount: Int = 0,
    val isFirst: Boolean = false
)
