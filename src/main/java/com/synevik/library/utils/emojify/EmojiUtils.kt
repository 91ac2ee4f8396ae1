/*
 * Replaces :alias: codes in text with emoji characters and answers lookups by alias or by emoji
 * string. initEmojiData must run first: it loads the simple map and, while emojisByAlias is empty,
 * fills the alias and code maps from the emoji.json asset. findEmoji tries the simple map, then
 * aliases, then emoji strings, then a name wrapped in colons. emojify and isEmoji both rely on it.
 */
package com.synevik.library.utils.emojify

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.synevik.library.utils.extensions.normalize

/**
 * Utils for working with unicode emojis
 */
internal object EmojiUtils : AbstractEmoji() {

    /**
     * The regex captures the name between the colons. A match that no map knows is replaced by an
     * empty string, so the code is removed from the text.
     */
    fun emojify(str: String?): String? {
        if (str == null) return null
        return pattern
                .toRegex()
                .replace(str) { match ->
                    findEmoji(match.groups[1]?.value)?.emoji ?: String()
                }
    }

    fun initEmojiData(context: Context) {
        simpleEmojiHelper.init(context)
        // This guard stops the large asset from being parsed again, but the simple map is reloaded
        // on every call.
        if (emojisByAlias.isEmpty()) {
            try {
                val gson = GsonBuilder().create()
                val json = context.assets.open("emoticons/emoji.json").bufferedReader().use {
                    it.readText()
                }
                allEmojis.addAll(gson.fromJson(json, object : TypeToken<List<Emoji>>() {}.type))
                // every alias of an emoji points to that emoji
                emojisByAlias.putAll(allEmojis.fold(mutableListOf<Pair<String, Emoji>>()) { acc, emoji ->
                    for (alias in emoji.aliases) acc.add(Pair(alias, emoji))
                    return@fold acc
                }.toList())
                // associateBy likewise keeps the last emoji when an emoji string repeats.
                emojisByCode.putAll(allEmojis.associateBy({it.emoji}, {it}))
            } catch (e: Exception) {
                // A failure is only printed; while emojisByAlias stays empty, the next call tries
                // the asset again.
                e.printStackTrace()
            }
        }
    }

    fun findEmoji(emoji: String?): Emoji? {
        val trimmed = emoji.normalize() ?: return null
        val simpleResult = simpleEmojiHelper.lookup(trimmed)
        if (simpleResult != null) {
            // A hit in the simple map returns a new Emoji that has only emoji set, so its aliases
            // list is empty.
            val emojiResult = Emoji()
            emojiResult.emoji = simpleResult
            return emojiResult
        }
        val emojisByAliasResult = emojisByAlias[trimmed]
        if (emojisByAliasResult != null) return emojisByAliasResult
        val emojisByCodeResult = emojisByCode[trimmed]
        if (emojisByCodeResult != null) return emojisByCodeResult
        // Last step: input that failed as a whole but holds a colon-wrapped name is looked up
        // again by that name alone.
        val matcher = pattern.matcher(trimmed)
        if (matcher.find()) {
            val name = matcher.group(1)
            val mappedEmoji = emojisByAlias[name.orEmpty()]
            if (mappedEmoji != null) return mappedEmoji
        }
        return null
    }

    fun hasAlias(code: String): Boolean {
        // Checks only the alias map, not the simple map or the emoji strings.
        return emojisByAlias.containsKey(code)
    }

    fun isEmoji(emoji: String?): Boolean {
        if (emoji == null) return false
        return findEmoji(emoji) != null
    }

    /**
     * These stay empty until initEmojiData succeeds, so until then findEmoji can hit only the
     * simple map.
     */
    private val emojisByAlias = HashMap<String, Emoji>()
    private val emojisByCode = HashMap<String, Emoji>()
    private val allEmojis = mutableListOf<Emoji>()
    private val simpleEmojiHelper = SimpleEmojiHelper()

}
