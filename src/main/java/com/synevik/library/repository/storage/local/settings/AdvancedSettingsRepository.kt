package com.synevik.library.repository.storage.local.settings

import android.content.SharedPreferences

/** Settings of the chat screen that the app or a debug menu may change. */
class AdvancedSettingsRepository(private val prefs: SharedPreferences) {
    fun isReadStatusEnabled() = prefs.getBoolean("read_status", true)

    fun setReadStatusEnabled(enabled: Boolean) = prefs.edit().putBoolean("read_status", enabled).apply()
}
