/*
 * Decides how a chat message is shown and splits its text into parts. Checker takes the flags
 * through setters, in any order, and build picks the message type from the sender role and the
 * article flag. parseMessageText cuts the text at fenced code blocks and adds a video part when
 * the text holds a video link.
 */
package com.synevik.library.utils.message

import com.gapps.library.utils.parseVideoUrl
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.models.messages.MessageTypes

object HCMessageUtils {
    /** Decides how a message is shown from its text and flags. */
    class Checker(private val text: String?) {
        private var from: String? = null
        private var multiple = false
        private var flagged = false
        private var article = false

        fun setFrom(from: String?) { this.from = from }
        fun setMultiple(multiple: Boolean) { this.multiple = multiple }
        fun setFlagged(flagged: Boolean) { this.flagged = flagged }
        fun setArticle(article: Boolean) { this.article = article }

        fun build(): MessageTypes {
            val role = MessageModel.From.fromValue(from)
            return when {
                // A TECH sender always gives SYSTEM, whatever the article flag.
                role == MessageModel.From.TECH -> MessageTypes.SYSTEM
                article -> MessageTypes.getKbType(role)
                else -> MessageTypes.getTextType(role)
            }
        }
    }
}

/**
 * The match is lazy and spans newlines, so each block ends at the next fence. An unclosed fence
 * stays plain text.
 */
private val codeBlock = Regex("```([\\s\\S]*?)```")

/** Splits a message text into text and code parts, and a video part for a video link in it. */
fun parseMessageText(text: String, from: MessageModel.From): List<MessagePart> {
    val parts = mutableListOf<MessagePart>()
    var last = 0
    codeBlock.findAll(text).forEach { m ->
        text.substring(last, m.range.first).takeIf { it.isNotBlank() }?.let { parts.add(MessagePart.Text(it.trim())) }
        parts.add(MessagePart.Code(m.groupValues[1]))
        last = m.range.last + 1
    }
    text.substring(last).takeIf { it.isNotBlank() }?.let { parts.add(MessagePart.Text(it.trim())) }
    // Searches the whole text, code included, and always places the video after the text and code
    // parts.
    parseVideoUrl(text)?.let { parts.add(MessagePart.Video(it)) }
    return parts
}

/**
 * Blank text yields no parts, which becomes null.
 */
fun String.toMessageParts(from: MessageModel.From): List<MessagePart>? = parseMessageText(this, from).ifEmpty { null }
