package com.synevik.library.utils.emojify

import java.util.Locale
import java.util.regex.Pattern

internal abstract class AbstractEmoji {

    /**
     * Matches ":name:" where name is letters, digits, underscore or hyphen; group 1 is the name
     * without colons.
     */
    @Transient
    val pattern: Pattern = Pattern.compile(":([\\w-]+):")

    fun toHtmlEntities(
        text: String,
        useHex: Boolean,
        useSurrogatePairs: Boolean,
    ): String {
        val sb = StringBuilder()
        val len = text.length
        var pos = 0
        while (pos < len) {
            val codePoint = text.codePointAt(pos)
            when {
                // Everything up to 128 is copied unescaped, including code point 128 itself.
                codePoint <= 128 -> {
                    sb.appendCodePoint(codePoint)
                }
                // C1 control characters and surrogate halves are skipped;
                // the low half of a pair was already written with its code point
                codePoint <= 159 || (0xd800 <= codePoint && codePoint < 0xe000) -> {
                }
                useHex -> {
                    sb.append("&#x")
                    sb.append(Integer.toHexString(codePoint))
                    sb.append(";")
                }
                useSurrogatePairs && codePoint >= 0x10000 -> {
                    sb.append("&#")
                    // High surrogate via integer division. For 0x1F600: 0xF600 / 0x400 = 61,
                    // giving 0xD800 + 61 = 55357. The low half is 0xDC00 + 512 = 56832, so the
                    // output is "&#55357;&#56832;".
                    sb.append(String.format(Locale.ENGLISH, "%.0f", Math.floor(((codePoint - 0x10000) / 0x400).toDouble()) + 0xd800))
                    sb.append(";&#")
                    sb.append(String.format(Locale.ENGLISH,"%.0f", ((codePoint - 0x10000) % 0x400 + 0xdc00).toDouble()))
                    sb.append(";")
                }
                else -> {
                    sb.append("&#")
                    sb.append(codePoint)
                    sb.append(";")
                }
            }
            // Steps one char, not one code point. The low half of a pair is then read alone and
            // dropped by the surrogate branch.
            pos++
        }
        return sb.toString()
    }

    companion object
}
