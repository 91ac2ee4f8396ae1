/*
 * Shows a system message as text in one TextView and applies the theme colour again on each bind.
 */
package com.synevik.library.ui.screens.chat.adapters.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.screens.chat.adapters.MessagesListener
import com.synevik.library.utils.theme_controller.ThemeController

internal class SystemHolder(
        itemView: View,
        private val themeController: ThemeController,
        private val listener: MessagesListener
) : RecyclerView.ViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.hc_system_text)

    private fun applyTextColor() = textView.setTextColor(themeController.getColor("chatArea.systemMessageColor"))

    fun bind(message: MessageModel) {
        // Uses the text of the first part when it is a System part, else plainText; parts must not
        // be empty, since first() throws on an empty list.
        textView.text = (message.parts.first() as? MessagePart.System)?.text
                ?: message.plainText

        applyTextColor()
    }
}
