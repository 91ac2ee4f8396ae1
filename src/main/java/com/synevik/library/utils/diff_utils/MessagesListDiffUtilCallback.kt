/*
 * Compares two snapshots of a message list for DiffUtil, leaving item identity to
 * MessageModel.isSameItem and content change to equality of the whole model.
 */
package com.synevik.library.utils.diff_utils

import androidx.recyclerview.widget.DiffUtil
import com.synevik.library.ui.models.messages.MessageModel

internal class MessagesListDiffUtilCallback(
    private val oldList: List<MessageModel>,
    private val newList: List<MessageModel>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    /**
     * With no payload override, DiffUtil reports a content change without a payload.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldMessage = oldList[oldItemPosition]
        val newMessage = newList[newItemPosition]
        return oldMessage.isSameItem(newMessage)
    }
}
