/*
 * Holds a flat map from text to emoji, read from the emoticons/simple_emoji.json asset. lookup
 * finds nothing until init has run, and each later init merges the file again, overwriting equal
 * keys.
 */
package com.synevik.library.utils.emojify

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

internal class SimpleEmojiHelper {
    private val emojiMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * Only an exact key matches.
     */
    fun lookup(text: String): String? {
        return emojiMap[text]
    }

    companion object

    fun init(context: Context) {
        val gson = GsonBuilder().create()
        val json = context.assets.open("emoticons/simple_emoji.json").bufferedReader().use {
            it.readText()
        }
        val type = object : TypeToken<Map<String, String>>() {}.type
        val data = gson.fromJson<Map<String, String>>(json, type)
        emojiMap.putAll(data)
    }
}
