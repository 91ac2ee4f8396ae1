package com.synevik.library.ui.screens.chat.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.ui.models.messages.HCPosition
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessageTypes
import com.synevik.library.ui.screens.chat.adapters.holders.ProgressHolder
import com.synevik.library.ui.screens.chat.adapters.holders.SystemHolder
import com.synevik.library.ui.screens.chat.adapters.holders.base.BaseHolder
import com.synevik.library.utils.diff_utils.MessagesListDiffUtilCallback
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.views.divider.MarginItemDecoration
import java.util.Calendar

/**
 * The chat's messages, newest first (the list is laid out reversed, so position 0 is at the
 * bottom). Pages and single messages are merged by identity; a loading row can close the list at
 * its oldest end.
 */
internal class MessagesAdapter(
    private val list: RecyclerView,
    private val showBranding: Boolean,
    private val factory: ChatViewHolderFactory
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MarginItemDecoration.Listener {

    private var messages: List<MessageModel> = emptyList()
    private var loading = false
    private var calculatingWidth = 0
    private val loadingRow = MessageModel().apply { types = MessageTypes.LOADING }

    private fun items() = if (loading) messages + loadingRow else messages

    private fun update(newMessages: List<MessageModel>, newLoading: Boolean = loading) {
        val old = items()
        // messages of the same millisecond keep the server's order (ids grow), whichever page came first
        messages = newMessages.sortedWith(compareByDescending<MessageModel> { it.timestamp }.thenByDescending { it.id })
        loading = newLoading
        val positions = messages.indices.map(::groupPosition)
        val regrouped = messages.indices.filter { messages[it].position != positions[it] }
        messages.forEachIndexed { i, message -> message.position = positions[i] }
        DiffUtil.calculateDiff(MessagesListDiffUtilCallback(old, items())).dispatchUpdatesTo(this)
        regrouped.forEach { notifyItemChanged(it) }
    }

    /** A run of one author's messages on one day is grouped: oldest FIRST, newest LAST. */
    private fun groupPosition(i: Int): HCPosition {
        fun sameRun(other: MessageModel?) = other != null && other.from == messages[i].from &&
            other.userId == messages[i].userId && day(other.timestamp) == day(messages[i].timestamp)
        val withOlder = sameRun(messages.getOrNull(i + 1))
        val withNewer = sameRun(messages.getOrNull(i - 1))
        return when {
            withOlder && withNewer -> HCPosition.MIDDLE
            withOlder -> HCPosition.LAST
            withNewer -> HCPosition.FIRST
            else -> HCPosition.SINGLE
        }
    }

    /** Adds a page (or the whole history) to what is shown; known messages are replaced. */
    fun submitList(list: List<MessageModel>) = insertMessages(list, false)

    fun setMessages(list: List<MessageModel>) = submitList(list)

    fun insertMessages(list: List<MessageModel>, blockedByBot: Boolean) {
        update(messages.filter { old -> list.none { it.isSameItem(old) } } + list)
    }

    fun removeMessage(message: MessageModel, blockedByBot: Boolean) {
        update(messages.filterNot { it.isSameItem(message) })
    }

    fun setLoading(loading: Boolean) {
        if (this.loading != loading) update(messages, loading)
    }

    fun clear() = update(emptyList(), false)

    /** The list's width, for rows that size themselves to it. */
    fun setCalculatingWidth(width: Int) {
        calculatingWidth = width
    }

    fun getMessages(): List<MessageModel> = messages

    override fun getItemCount() = items().size

    override fun getItemViewType(position: Int) = items()[position].types.code

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = factory.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = items()[position]
        when (holder) {
            is BaseHolder -> holder.bind(message, isFirstOfDay(position), message.position)
            is SystemHolder -> holder.bind(message)
            is ProgressHolder -> holder.updateIndicatorColor()
        }
    }

    /** The date is shown above the oldest message of each day. */
    private fun isFirstOfDay(position: Int): Boolean {
        val older = messages.getOrNull(position + 1) ?: return true
        return day(older.timestamp) != day(messages[position].timestamp)
    }

    private fun day(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.let {
        it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR)
    }

    override fun getBottomMargin(position: Int): Int =
        list.context.dpToPx(if (position == 0 && showBranding) 24 else 4)
}
