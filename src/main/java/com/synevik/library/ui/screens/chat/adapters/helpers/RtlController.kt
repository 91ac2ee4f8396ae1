/*
 * Maps a message type or side to an item layout resource; the rtl flag only changes the side
 * choice.
 */
package com.synevik.library.ui.screens.chat.adapters.helpers

import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageTypes

internal class RtlController(
        private val rtl: Boolean
) {

    fun getLayoutForType(type: MessageTypes): Int {
        // Loading wins over system when a type has both flags; every other type gets the content
        // layout.
        return when {
            type.isLoading -> R.layout.hc_item_message_loading
            type.isSystem -> R.layout.hc_item_message_system
            else -> R.layout.hc_item_message_content
        }
    }

    fun getLayoutForSide(isOutgoing: Boolean): Int {
        return if (isOutgoing) {
            // With RTL on, the two side layouts swap, so outgoing uses
            // R.layout.hc_item_message_row_customer and incoming uses R.layout.hc_item_message_row_agent.
            if (rtl) R.layout.hc_item_message_row_customer else R.layout.hc_item_message_row_agent
        } else {
            if (rtl) R.layout.hc_item_message_row_agent else R.layout.hc_item_message_row_customer
        }
    }

    fun getLayoutForAlignment(type: MessageTypes): Int {
        return when {
            type.isLoading -> R.layout.hc_item_message_loading
            // Agent types use the outgoing side, so with rtl false they get
            // hc_item_message_row_agent and with rtl true hc_item_message_row_customer.
            type.isAgent -> getLayoutForSide(true)
            type.isCustomer -> getLayoutForSide(false)
            else -> R.layout.hc_item_message_system
        }
    }

}
