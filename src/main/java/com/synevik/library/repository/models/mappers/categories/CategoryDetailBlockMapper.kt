/*
 * Flattens a category into an ordered list of display blocks. It starts with a type 0 header. Each
 * section then adds a type 1 row and its article rows, and a section with more than three articles
 * also adds hidden rows and a type 3 counter. The category's own articles come last.
 */
package com.synevik.library.repository.models.mappers.categories

import com.synevik.library.ui.models.knowledge_base.CategoryDetailBlock
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.utils.Mapper

class CategoryDetailBlockMapper : Mapper<KbCategory, List<CategoryDetailBlock>> {

    override suspend fun map(category: KbCategory): List<CategoryDetailBlock> {
        val blocks = mutableListOf<CategoryDetailBlock>()
        blocks.add(CategoryDetailBlock(0, category.title, category.description))

        category.sections.forEach { section ->
            val articles = section.articles
            // Articles past the first three are nested and counted in a type 3 block
            val visibleArticles = articles.take(3)
            // The guard keeps subList from throwing when there are fewer than three articles; with
            // 5 articles it yields the two at indices 3 and 4.
            val hiddenArticles = if (articles.size - 3 > 0) {
                articles.subList(3, articles.size)
            } else {
                emptyList()
            }
            blocks.add(CategoryDetailBlock(1, section.name, section.summary, topicId = section.sectionId))
            // isLast marks the final visible article only when nothing is hidden; with 5 articles
            // no visible row is last, because hidden rows and the type 3 counter follow.
            visibleArticles.forEachIndexed { index, article ->
                blocks.add(CategoryDetailBlock(
                    type = 2,
                    title = article.title,
                    description = article.description,
                    uid = article.id,
                    isLast = index == visibleArticles.lastIndex && hiddenArticles.isEmpty()
                ))
            }
            // Hidden rows carry the section id, the same key the type 3 counter below gets.
            hiddenArticles.forEach { article ->
                blocks.add(CategoryDetailBlock(
                    type = 2,
                    title = article.title,
                    description = article.description,
                    uid = article.id,
                    sectionId = section.sectionId,
                    isHidden = true
                ))
            }
            if (articles.size > 3) {
                blocks.add(
                    CategoryDetailBlock(3, hiddenCount = articles.size - 3, sectionId = section.sectionId)
                )
            }
        }
        // The category's own articles come after every section block; isFirst and isLast bracket
        // this run, and a single article gets both.
        category.articles.forEachIndexed { index, article ->
            blocks.add(CategoryDetailBlock(
                type = 2,
                title = article.title,
                description = article.description,
                uid = article.id,
                isFirst = index == 0,
                isLast = index == category.articles.lastIndex
                ))
        }

        return blocks
    }

    companion object
}
