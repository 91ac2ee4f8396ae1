/*
 * Keeps customer identity and application settings in SharedPreferences, with each class reading
 * and writing named keys through two small helpers. put maps a value to the matching typed write,
 * or removes the key for null. intOrNull tells an absent Int key apart from a stored 0. Values
 * held as Gson JSON text (user, options, application responses) are parsed back on read, and the
 * options are also cached in memory.
 */
package com.synevik.library.repository.storage.local.impl

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.remote.application.NApplicationResponse
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.settings.SettingsRepository

/**
 * Each call opens its own editor and applies it, so readers see the new value at once while the
 * disk write happens later. A value of any other type, JsonObject included, is stored as its
 * toString text.
 */
private fun SharedPreferences.put(key: String, value: Any?) = edit().apply {
    when (value) {
        null -> remove(key)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        else -> putString(key, value.toString())
    }
}.apply()

/**
 * Example: with no customer_id key this gives null, while a stored 0 gives 0. Reading a key that
 * was stored as another type throws ClassCastException.
 */
private fun SharedPreferences.intOrNull(key: String) = if (contains(key)) getInt(key, 0) else null

/** The customer (user, device, current chat) in SharedPreferences. */
class PrefsCustomerRepository(private val prefs: SharedPreferences, private val gson: Gson) : CustomerRepository {
    /**
     * Removes every key in this preferences file, whatever the value of force, including the
     * token, the email and the stored user.
     */
    override fun clear(force: Boolean) = prefs.edit().clear().apply()
    override fun removeUser() = prefs.put("user", null)
    /**
     * The five keys are removed by five separate edits; the token, email and user stay.
     */
    override fun resetCustomer() = listOf("customer_id", "device_id", "device_active", "chat_id", "version").forEach { prefs.put(it, null) }
    override fun getCredentials() = kotlin.Pair(prefs.getString("email", null), prefs.getString("token", null))
    override fun setToken(token: String?) = prefs.put("token", token)
    override fun setCustomerEmail(email: String?) = prefs.put("email", email)
    /**
     * Stored as text, so getUserId reads it back with getString.
     */
    override fun setUserId(userId: Int?) = prefs.put("user_id", userId?.toString())
    override fun getSavedCustomerId() = prefs.intOrNull("customer_id")
    override fun setSavedCustomerId(customerId: Int?) = prefs.put("customer_id", customerId)
    override fun getAuthToken(): String? = prefs.getString("token", null)
    override fun getCustomerId() = prefs.intOrNull("customer_id")
    override fun setCustomerIdValue(customerId: Int) = prefs.put("customer_id", customerId)
    override fun getVersion() = prefs.getInt("version", 0)
    /**
     * Parses the Gson JSON that setUser stored; a missing key gives null.
     */
    override fun getUser(): HCUser? = prefs.getString("user", null)?.let { gson.fromJson(it, HCUser::class.java) }
    override fun setUser(user: HCUser?) = prefs.put("user", user?.let { gson.toJson(it) })
    override fun getDeviceId() = prefs.getInt("device_id", -1)
    override fun setLoggedIn(loggedIn: Boolean) = prefs.put("device_active", loggedIn)
    /**
     * Depends only on a stored device id (getDeviceId returns -1 when none is saved), not on the
     * device_active flag that setLoggedIn writes.
     */
    override fun isLoggedIn() = getDeviceId() != -1
    override fun getUserId(): String? = prefs.getString("user_id", null)
    override fun saveUserId(userId: String?) = prefs.put("user_id", userId)
    override fun clearCustomer() = prefs.edit().clear().apply()
    override fun saveVersion(version: Int) = prefs.put("version", version)
    override fun saveDeviceId(deviceId: Int) = prefs.put("device_id", deviceId)
    override fun saveDeviceActive(active: Boolean) = prefs.put("device_active", active)
    override fun isDeviceActive() = prefs.getBoolean("device_active", false)
    /**
     * Builds a new set from the stored one plus the tag instead of changing the set that was
     * returned. Adding a tag that is already present leaves the set unchanged.
     */
    override fun addTag(tag: String) = prefs.edit().putStringSet("tags", prefs.getStringSet("tags", emptySet())!! + tag).apply()
    override fun getChatId() = prefs.intOrNull("chat_id")
    override fun saveChatId(chatId: Int?) = prefs.put("chat_id", chatId)
}

/** The application's settings (from the server and the app's options) in SharedPreferences. */
class PrefsSettingsRepository(private val prefs: SharedPreferences, private val gson: Gson) : SettingsRepository {
    /**
     * In-memory copy of the options, filled on the first read or write and dropped by clear.
     */
    private var options: HCOptions? = null

    override fun getVersionCode() = prefs.getInt("version_code", 0)
    override fun getAppKey(): String? = prefs.getString("app_token", null)
    /**
     * Uses the same tracking key and the same default of true as isTrackingEnabled.
     */
    override fun isAnalyticsEnabled() = prefs.getBoolean("tracking", true)
    override fun setAppToken(token: String?) = prefs.put("app_token", token)
    override fun setDebugMode(enabled: Boolean) = prefs.put("debug", enabled)
    override fun getChatsCooldownTime() = prefs.getLong("chats_cooldown", 0L)
    override fun setChatsCooldownTime(time: Long?) = prefs.put("chats_cooldown", time)
    override fun getLastSyncTime() = prefs.getLong("last_sync", 0L)
    override fun setLastSyncTime(time: Long) = prefs.put("last_sync", time)
    /**
     * A stored locale wins; otherwise this returns the language of the JVM's default locale.
     */
    override fun getLanguage(): String = prefs.getString("locale", null) ?: java.util.Locale.getDefault().language
    /**
     * True until setVersionCode has stored a version code, whatever its value.
     */
    override fun isFirstLaunch() = !prefs.contains("version_code")
    /** Stored too, so a re-initialization from the stored data after a restart has them. */
    override fun getOptions(): HCOptions? =
        options ?: prefs.getString("options", null)?.let { gson.fromJson(it, HCOptions::class.java) }?.also { options = it }
    /**
     * Updates the cache and the stored JSON together; null removes the stored key.
     */
    override fun setOptions(options: HCOptions?) {
        this.options = options
        prefs.put("options", options?.let { gson.toJson(it) })
    }
    override fun isTrackingEnabled() = prefs.getBoolean("tracking", true)
    override fun setTrackingEnabled(enabled: Boolean) = prefs.put("tracking", enabled)
    override fun setVibrationOn(enabled: Boolean) = prefs.put("vibration", enabled)
    override fun isSoundEnabled() = prefs.getBoolean("sound", true)
    override fun setBadgeEnabled(enabled: Boolean) = prefs.put("badge", enabled)
    override fun setLocale(locale: String?) = prefs.put("locale", locale)
    /**
     * Each application has its own key; for example, id 7 is stored under application_7.
     */
    override fun getApplicationResponse(id: Int): NApplicationResponse? =
        prefs.getString("application_$id", null)?.let { gson.fromJson(it, NApplicationResponse::class.java) }
    /** Stored without its null fields: a null read back into a JsonObject field (bot, panel) would fail. */
    override fun saveApplication(id: Int, response: NApplicationResponse?) = prefs.put("application_$id",
        response?.let { gson.toJsonTree(it).asJsonObject.apply { entrySet().removeIf { e -> e.value.isJsonNull } } })
    override fun setVersionCode(versionCode: Int) = prefs.put("version_code", versionCode)
    /**
     * Dropping the cache as well stops getOptions from returning options after the file has been
     * emptied.
     */
    override fun clear() {
        options = null
        prefs.edit().clear().apply()
    }
    override fun isAdvancedEnabled() = prefs.getBoolean("debug", false)
    override fun setRatingEnabled(enabled: Boolean) = prefs.put("rating", enabled)
    override fun isRatingEnabled() = prefs.getBoolean("rating", true)
    override fun setBrandingEnabled(enabled: Boolean) = prefs.put("branding", enabled)
    override fun isBrandingEnabled() = prefs.getBoolean("branding", true)
    override fun setOutOfOfficeEnabled(enabled: Boolean) = prefs.put("out_of_office", enabled)
    override fun saveChatsLimit(limit: Int) = prefs.put("chats_limit", limit)
    /**
     * A JsonObject goes through put's text branch, so the bot and panel settings are stored as
     * JSON text; null removes the key.
     */
    override fun saveBotSettings(bot: JsonObject?) = prefs.put("bot", bot)
    override fun savePanelSettings(panel: JsonObject?) = prefs.put("panel", panel)
    override fun getDefaultLocale(): String = prefs.getString("default_locale", null) ?: ""
    override fun saveDefaultLocale(locale: String?) = prefs.put("default_locale", locale)
    override fun getArticleLocale(): String = prefs.getString("article_locale", null) ?: ""
    override fun saveArticleLocale(locale: String?) = prefs.put("article_locale", locale)
    override fun getNotificationsEnabled() = prefs.getBoolean("notifications", true)
    override fun getVisitorDataEnabled() = prefs.getBoolean("visitor_data", true)
    override fun isChatsThresholdEnabled() = prefs.getBoolean("chats_threshold", false)
    override fun getMaxChatsCount() = prefs.getInt("max_chats", 0)
    override fun getChatsThresholdTime() = prefs.getLong("chats_threshold_time", 0L)
}
