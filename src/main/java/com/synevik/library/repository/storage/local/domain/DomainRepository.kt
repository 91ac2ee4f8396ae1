package com.synevik.library.repository.storage.local.domain

import android.content.SharedPreferences

/** The organization's domain (sub-domain of its hosts). */
class DomainRepository(private val prefs: SharedPreferences) {
    fun get(): String? = prefs.getString("domain", null)

    fun save(domain: String) = prefs.edit().putString("domain", domain).apply()
}
