/*
 * Reformats date answers sent by the customer into a month/day/year display string. Messages from
 * any other role go through the default parsing unchanged.
 */
package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.extensions.formatDate
import com.synevik.library.utils.extensions.parseDate

internal open class DateParserPlaceholderStrategy : DefaultParserPlaceholderStrategy() {

    override fun parse(role: MessageModel.From, text: String, currentMessage: MessageModel?): List<MessagePart> =
        if (role == MessageModel.From.CUSTOMER) {
            val parts = super.parse(role, text, currentMessage)
            // If there is no trailing Text part, an empty string is handed to parseDate.
            val dateText = (parts.lastOrNull() as? MessagePart.Text)?.content() ?: ""

            // Two input patterns are tried: an ISO-like form with 'T' and minutes, and a
            // space-separated form with seconds.
            val date = dateText.parseDate("yyyy-MM-dd'T'hh:mm", "yyyy-MM-dd hh:mm:ss")
            this.text = date.formatDate("MM / dd / yyyy")

            listOf(MessagePart.Text(this.text))
        } else {
            this.text = text
            super.parse(role, text, currentMessage)
        }

}
