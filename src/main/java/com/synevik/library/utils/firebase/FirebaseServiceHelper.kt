package com.synevik.library.utils.firebase

import android.content.Context
import com.synevik.library.utils.koinInstance

/** Keeps the device's push token (handed in by the app's messaging service) for the device registration. */
class FirebaseServiceHelper(private val context: Context = koinInstance().get()) {
    private val prefs get() = context.getSharedPreferences("hc_push", Context.MODE_PRIVATE)

    fun saveToken(token: String?) = prefs.edit().putString(KEY, token).apply()

    fun getToken(): String? = prefs.getString(KEY, null)

    fun clearToken() = prefs.edit().remove(KEY).apply()

    private companion object {
        const val KEY = "token"
    }
}
