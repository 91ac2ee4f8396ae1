/*
 * Compares two snapshots of a chat list for RecyclerView's DiffUtil: two rows are the same chat
 * when their chatId matches, and unchanged only when the whole ChatInfo values are equal.
 */
package com.synevik.library.utils.diff_utils

import androidx.recyclerview.widget.DiffUtil
import com.synevik.library.ui.models.chat.ChatInfo

internal class ChatsListDiffUtilCallback(
    private val oldList: List<ChatInfo>,
    private val newList: List<ChatInfo>,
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

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].chatId == newList[newItemPosition].chatId
    }

    /**
     * DiffUtil asks for a payload only when areItemsTheSame is true and areContentsTheSame is
     * false, so each Change holds two versions of one chat that differ in some field.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        return Change(oldList[oldItemPosition], newList[newItemPosition])
    }

    internal class Change(val oldItem: ChatInfo, val newItem: ChatInfo)
}
