/*
 * Converts remote content items, optionally with bot parameters, into one flat list of UI message
 * parts. map sends each top-level item through mapContentItem, which picks a branch by the item's
 * block type. For a block of inline children, buildBlockText joins styled text, code and links
 * into one markdown-like string and hands it to parseMessageText to split into parts. Blockquotes
 * recurse into their children. An item with an unknown type or a missing required field yields
 * null or an empty list, and mapNotNull with flatten drops it.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import com.synevik.library.repository.models.remote.messages.NContentItem
import com.synevik.library.ui.models.messages.HcContentBlock
import com.synevik.library.ui.models.messages.HcTextType
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessageModel.BotParameters
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.Mapper
import com.synevik.library.utils.message.parseMessageText

internal class NContentItemToMessageContentMapper(
    private val textParserFactory: TextParserFactory
) : Mapper<Pair<List<NContentItem>, BotParameters?>, List<MessagePart>> {

    /**
     * Wraps the two arguments into the Pair that the Mapper interface expects, with no bot
     * parameters by default.
     */
    suspend fun mapItems(items: List<NContentItem>, params: BotParameters? = null): List<MessagePart> = map(Pair(items, params))

    override suspend fun map(data: Pair<List<NContentItem>, BotParameters?>): List<MessagePart> =
        data.first.mapNotNull { mapContentItem(it, data.second) }.flatten()

    /**
     * A null isInline counts as a block, so "x" becomes `x` only when isInline is true and ```x```
     * otherwise.
     */
    private fun formatCode(code: String?, isInline: Boolean?): String? {
        if (code == null) return null

        return if (isInline == true) {
            "`$code`"
        } else {
            "```$code```"
        }
    }

    /**
     * Each style letter wraps the markers around everything added so far, and other letters are
     * ignored. For example, " hi " with styles "bi" trims to "hi", becomes "**hi**", then
     * "***hi***", and ends as " ***hi*** ".
     */
    private fun applyTextStyles(text: String, styles: String?): String {
        if (styles.isNullOrBlank()) return text

        // Surrounding whitespace is kept outside of the markdown markers
        val leadingSpaces = text.substring(0, text.indexOfFirst { !it.isWhitespace() }.takeIf { it != -1 } ?: 0)
        val trailingSpaces = text.indexOfLast { !it.isWhitespace() }.let { index -> if (index != -1) text.substring(index + 1) else "" }

        val result = StringBuilder(text.trim())

        styles.forEach { style ->
            when (style) {
                'i' -> result.insert(0, "*").append("*")

                'b' -> result.insert(0, "**").append("**")

                's' -> result.insert(0, "~~").append("~~")
            }
        }

        result.insert(0, leadingSpaces).append(trailingSpaces)

        return result.toString()
    }

    /**
     * The link label is the first child's text, falling back to the URL, so href "u" with no
     * children gives "[u](u)".
     */
    private fun formatLink(href: String?, children: List<NContentItem>?): String {
        if (href == null) return ""

        val text = children?.firstOrNull()?.text ?: href

        return "[$text]($href)"
    }

    /**
     * Returns null when the item has no children, which drops the item. The joined text is parsed
     * as coming from the customer.
     */
    private fun buildBlockText(item: NContentItem, params: BotParameters?): List<MessagePart>? {
        val text = StringBuilder()

        val children = item.children ?: return null

        children.forEach { child ->
            val childText = when (HcTextType.fromValue(child.type)) {
                // The text parser formats the child's text with the bot parameters first, so the
                // style markers end up around the already formatted output.
                HcTextType.TEXT -> applyTextStyles(
                    textParserFactory.format(child.text.orEmpty(), params),
                    child.styles
                )
                HcTextType.CODE -> formatCode(child.code, child.isInline)
                HcTextType.LINK -> formatLink(child.url, child.children)
            }

            text.append(childText)
        }

        return parseMessageText(text.toString(), MessageModel.From.CUSTOMER)
    }

    private fun mapContentItem(item: NContentItem, params: BotParameters?): List<MessagePart>? = when (HcContentBlock.fromValue(item.type)) {
        HcContentBlock.TEXT -> {
            item.text?.let {
                listOf(MessagePart.Text(it))
            } ?: emptyList()
        }
        HcContentBlock.BLOCK -> buildBlockText(item, params)
        HcContentBlock.CODE -> {
            item.code?.let {
                listOf(MessagePart.Code(it))
            } ?: emptyList()
        }
        HcContentBlock.IMAGE -> item.imageUrl?.let { listOf(MessagePart.Image(it)) }
        // A blockquote maps its children recursively and nests the flattened result in one
        // BlockQuote part. Null children drop the item, and an empty list gives an empty quote.
        HcContentBlock.BLOCKQUOTE -> {
            item.children?.let { list ->
                listOf(MessagePart.BlockQuote(list.mapNotNull { mapContentItem(it, params) }.flatten()))
            }
        }
        HcContentBlock.KNOWLEDGE_BASE -> item.articleId?.let { listOf(MessagePart.Article(MessageModel.Article(it))) }
        else -> null
    }
}
