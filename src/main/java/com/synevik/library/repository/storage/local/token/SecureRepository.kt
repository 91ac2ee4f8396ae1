/*
 * Keeps the init model as JSON, and keeps the access and knowledge-base tokens under keys suffixed
 * with that model's domain. Each token read, save and reset looks the domain up again, so before
 * saveInitModel has run they return null and write nothing.
 */
package com.synevik.library.repository.storage.local.token

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.repository.models.local.InitModel

/** The init model (with its secret) and the access tokens, kept per domain. */
class SecureRepository(private val prefs: SharedPreferences, private val gson: Gson) {
    class Token(val accessToken: String)

    /**
     * Parsed again from the stored JSON on every access; null when none was saved.
     */
    val initModel: InitModel?
        get() = prefs.getString("init_model", null)?.let { gson.fromJson(it, InitModel::class.java) }

    val token: Token?
        get() = domain()?.let { prefs.getString("token_$it", null) }?.let { Token(it) }

    val kbToken: String? get() = domain()?.let { prefs.getString("kb_token_$it", null) }

    private fun domain() = initModel?.domain

    fun saveInitModel(model: InitModel) = prefs.edit().putString("init_model", gson.toJson(model)).apply()

    fun saveToken(token: String) = domain()?.let { prefs.edit().putString("token_$it", token).apply() }

    fun saveKbToken(token: String?) = domain()?.let { prefs.edit().putString("kb_token_$it", token).apply() }

    fun resetToken() = domain()?.let { prefs.edit().remove("token_$it").apply() }

    /** Drops the tokens of the domain. */
    fun remove(domain: String?) {
        // Uses the domain it is given, not the current one, so tokens of a former domain can be
        // dropped as well.
        domain ?: return
        prefs.edit().remove("token_$domain").remove("kb_token_$domain").apply()
    }
}
