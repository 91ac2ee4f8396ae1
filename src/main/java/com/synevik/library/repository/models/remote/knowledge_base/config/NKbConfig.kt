/*
 * Knowledge-base configuration: whether it is enabled, its default language, and the languages
 * offered, each with a default flag.
 */
package com.synevik.library.repository.models.remote.knowledge_base.config

class NKbConfigData(
    val id: Int = 0,
    val isEnabled: Boolean = false,
    val defaultLanguage: String? = null,
    val languages: List<NKbConfigLanguage> = emptyList()
)

class NKbConfigLanguage(val code: String = "", val isDefault: Boolean = false)
