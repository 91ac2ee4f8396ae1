/*
 * Maps each nullable remote category through one KbCategoryMapper with the same locale, keeping
 * order and length.
 */
package com.synevik.library.repository.models.mappers.categories

import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.utils.Mapper

class KbCategoriesListMapper(
    private val kbLocale: String
) : Mapper<List<NKbCategory?>, List<KbCategory>> {
    override suspend fun map(input: List<NKbCategory?>): List<KbCategory> {
        // A null element makes this mapper throw, which ends the whole list mapping.
        val mapper = KbCategoryMapper(kbLocale)
        return input.map { mapper.map(it) }
    }
}
