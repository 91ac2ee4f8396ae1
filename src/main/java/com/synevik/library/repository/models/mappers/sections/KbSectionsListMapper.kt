/*
 * Maps a list of remote knowledge-base sections to UI sections by passing each one through
 * KbSectionMapper, which keeps both order and size.
 */
package com.synevik.library.repository.models.mappers.sections

import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection
import com.synevik.library.ui.models.knowledge_base.KbSection
import com.synevik.library.utils.Mapper

internal class KbSectionsListMapper(
    private val kbLocale: String
) : Mapper<List<NKbSection>, List<KbSection>> {

    override suspend fun map(from: List<NKbSection>): List<KbSection> {
        // One KbSectionMapper is built per call and reused for every element; an empty input gives
        // an empty list.
        val mapper = KbSectionMapper(kbLocale)
        return from.map { section -> mapper.map(section) }
    }
}
