/*
 * Converts remote knowledge-base configuration into the UI model, copying the id, enabled flag and
 * default language directly and mapping each language entry by its code through
 * NKbConfigLanguageMapper.
 */
package com.synevik.library.repository.models.mappers.kb.config

import com.synevik.library.repository.models.remote.knowledge_base.config.NKbConfigData
import com.synevik.library.repository.models.remote.knowledge_base.config.NKbConfigLanguage
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import com.synevik.library.utils.Mapper

class NKbConfigToKbConfigMapper : Mapper<NKbConfigData, KbConfigData> {
    private suspend fun mapLanguages(list: List<NKbConfigLanguage>): List<KbConfigData.Language> {
        // A new language mapper is made on each call, and each entry passes only its code, so
        // output order matches the input list.
        val mapper = NKbConfigLanguageMapper()
        return list.map { language ->
            mapper.map(language.code)
        }
    }

    override suspend fun map(data: NKbConfigData): KbConfigData {
        return KbConfigData(
            categoryId = data.id,
            isEnabled = data.isEnabled,
            defaultLanguage = data.defaultLanguage,
            languages = mapLanguages(data.languages)
        )
    }
}
