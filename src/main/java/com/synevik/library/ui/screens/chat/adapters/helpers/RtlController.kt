package com.synevik.library.ui.screens.chat.adapters.helpers

import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageTypes

/**
 * Holds one RTL flag, fixed at construction, and maps message types and sides to layout resources.
 */
internal class RtlController(
        private val rtl: Boolean
) {

    fun getLayoutForType(type: MessageTypes): Int {
        return when {
            type.isLoading -> R.layout.z
            type.isSystem -> R.layout.x
            else -> R.layout.V
        }
    }

    fun getLayoutForSide(isOutgoing: Boolean): Int {
        return if (isOutgoing) {
            // With RTL on, the two side layouts swap, so outgoing uses R.layout.w and incoming
            // uses R.layout.v.
            if (rtl) R.layout.w else R.layout.v
        } else {
            if (rtl) R.layout.v else R.layout.w
        }
    }

    fun getLayoutForAlignment(type: MessageTypes): Int {
        return when {
            // isLoading is checked first, so it wins over isAgent and isCustomer. Agent types map
            // to the outgoing side.
            type.isLoading -> R.layout.z
            type.isAgent -> getLayoutForSide(true)
            type.isCustomer -> getLayoutForSide(false)
            else -> R.layout.x
        }
    }

}
