/*
 * Swaps the parsed answer of a boolean bot field for its display text, looked up in the injected
 * replacement map.
 */
package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart

internal class BooleanParserPlaceholderStrategy(
    private val textReplacementData: Map<String, String>
) : DefaultParserPlaceholderStrategy() {

    override fun parse(role: MessageModel.From, text: String, currentMessage: MessageModel?): List<MessagePart> {
        val parts = super.parse(role, text, currentMessage)

        // The key is the content of the last Text part. For example, with the map {"true" ->
        // "Yes"} and parts ending in Text("true"), parse returns [Text("Yes")] and text becomes
        // "Yes". A missing key leaves both unchanged.
        val stringValueBoolParam = (parts.lastOrNull() as? MessagePart.Text)?.content()
        val replacement = stringValueBoolParam?.let { textReplacementData[it] }
        this.text = replacement ?: text

        return replacement?.let { listOf(MessagePart.Text(it)) } ?: parts
    }
}
