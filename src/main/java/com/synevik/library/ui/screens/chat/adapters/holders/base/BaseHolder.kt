/*
 * Holds the binding shared by chat message rows, which ContentHolder builds on through bind and
 * bindTheme. bind stores the message and resolves its user, either the current user or an agent
 * from the listener. It then fills the date header, send status, time, avatar with tail and author
 * name. It also sends bubble clicks to the abstract onMessageClick and long clicks to the
 * listener. Subclasses call super.bind first, because message and user set there are read by later
 * callbacks. bindTheme then colours the bubble through the overridable getBubbleColor.
 */
package com.synevik.library.ui.screens.chat.adapters.holders.base

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.goodayapps.widget.AvatarView
import com.synevik.library.R
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.HCPosition
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.adapters.MessagesListener
import com.synevik.library.utils.constants.buildFileUrl
import com.synevik.library.utils.extensions.formatTime
import com.synevik.library.utils.extensions.isToday
import com.synevik.library.utils.extensions.isYesterday
import com.synevik.library.utils.extensions.setAvatar
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.views.HCRoundCornerLayout

internal abstract class BaseHolder(
        view: View,
        protected val themeController: ThemeController,
        private val isOutgoing: Boolean,
        protected val listener: MessagesListener
) : RecyclerView.ViewHolder(view), ThemeController.Listener {

    /**
     * Each id must exist in the inflated layout, because these properties are non-null and a
     * missing view makes construction fail.
     */
    private val dateView: TextView = view.findViewById(R.id.hc_date)
    private val tailView: View = view.findViewById(R.id.hc_tail)
    private val avatarFrame: View = view.findViewById(R.id.hc_avatar_frame)
    private val avatarView: AvatarView = view.findViewById(R.id.hc_avatar)
    private val bubbleLayout: HCRoundCornerLayout = view.findViewById(R.id.hc_bubble)
    private val spacerView: View = view.findViewById(R.id.hc_tail_spacer)
    private val contentLayout: LinearLayout = view.findViewById(R.id.hc_bubble_content)
    private val statusImage: AppCompatImageView = view.findViewById(R.id.hc_status)
    private val iconImage: AppCompatImageView = view.findViewById(R.id.hc_icon)
    private val timeText: TextView = view.findViewById(R.id.hc_time)
    private val authorView: TextView = view.findViewById(R.id.hc_author)
    private var badgeView: TextView = view.findViewById(R.id.hc_badge)

    /**
     * Set only by bind and null until the first bind; subclasses may read them but not replace
     * them.
     */
    protected var message: MessageModel? = null
        private set
    protected var user: HcUserModel? = null
        private set

    private var highlighted = false
    private var sequenceNumber: Int? = null

    private fun updateTail(showTail: Boolean, position: HCPosition) {
        // With tails disabled, only outgoing rows swap the tail for the spacer; incoming rows
        // still follow the position rule below.
        if (!showTail && isOutgoing) {
            tailView.visibility = View.GONE
            spacerView.visibility = View.VISIBLE
            return
        }

        spacerView.visibility = View.GONE

        when (position) {
            // INVISIBLE still takes layout space, unlike GONE, so a FIRST row keeps the tail's
            // width while only SINGLE and LAST rows draw it.
            HCPosition.SINGLE, HCPosition.LAST -> tailView.visibility = View.VISIBLE
            else -> tailView.visibility = View.INVISIBLE
        }
    }

    private fun bindAvatar(position: HCPosition, user: HcUserModel?) {
        updateTail(themeController.isTailAllowed, position)

        // Without an avatar URL, which includes a null user, the background comes from the user's
        // colorId; with a URL it matches the chat background.
        val avatarBackgroundColor = (
                if (user?.avatarUrl == null)
                    themeController.getColorForId(user?.colorId)
                else
                    themeController.getColor("chatArea.backgroundColor")
                )

        // Only the last or single row of a group gets an avatar set; other positions leave
        // avatarView as it was.
        if (position == HCPosition.LAST || position == HCPosition.SINGLE) {
            avatarView.setAvatar(
                    buildFileUrl(0, user?.avatarUrl),
                    user?.initial ?: "?",
                    avatarBackgroundColor,
                    user?.placeholder
            )
        }
    }

    private fun bindTime(showTime: Boolean, message: MessageModel) {
        dateView.visibility = if (showTime) View.VISIBLE else View.GONE

        if (showTime) {
            dateView.text = when {
                message.timestamp.isToday() -> itemView.context.getString(R.string.hc_today)
                message.timestamp.isYesterday() -> itemView.context.getString(R.string.hc_yesterday)
                else -> message.timestamp.formatTime()
            }
        }
    }

    private fun bindAuthor(message: MessageModel) {
        authorView.setTextColor(themeController.getColor("chatArea.authorNameColor"))

        if (isOutgoing) {
            authorView.visibility = View.GONE
        } else {
            // Uses message.position, not the position passed to bind, and needs a non-null name: a
            // FIRST message from a named agent shows the author, a LAST one does not.
            val showAuthor = user?.name() != null && (message.position == HCPosition.FIRST || message.position == HCPosition.SINGLE)
            authorView.visibility = if (showAuthor) View.VISIBLE else View.GONE
            authorView.text = user?.name()
        }
    }

    private fun bindStatus(message: MessageModel) {
        statusImage.visibility = if (isOutgoing) View.VISIBLE else View.GONE

        if (isOutgoing) {
            // The order of checks decides the icon: a message with id 0 or less that is not
            // deleted shows sending even if it is also pending or read, while a pending message
            // with a saved id gets no icon.
            val resId = when {
                message.messageId <= 0 && !message.isDeleted -> R.drawable.hc_ic_status_sending
                message.isPending -> null
                message.isRead -> R.drawable.hc_ic_status_read
                else -> R.drawable.hc_ic_status_sent
            }

            // A null resource clears the image, so a rebound holder shows no stale icon.
            if (resId != null) {
                statusImage.setImageResource(resId)
            } else {
                statusImage.setImageDrawable(null)
            }
        } else {
            statusImage.setImageDrawable(null)
        }
    }

    private fun setCorners() {
        bubbleLayout.setRounded(true, true, true, true)
    }

    protected fun isOutgoingMessage() = isOutgoing

    /**
     * The colour follows message.isOutgoing, not the isOutgoing constructor flag.
     */
    open fun getBubbleColor(message: MessageModel): Int {
        return when {
            message.isOutgoing -> themeController.getColor("chatArea.outcomingBubbleColor")
            !message.isOutgoing -> themeController.getColor("chatArea.incomingBubbleColor")
            else -> 0
        }
    }

    open fun setSequenceNumber(value: Int?) {
        sequenceNumber = value
    }

    open fun onMessageLongClick() {
        val message = message ?: return
        listener.onMessageLongClick(user?.name(), message)
    }

    open fun bind(message: MessageModel, showTime: Boolean, position: HCPosition) {
        this.message = message
        this.highlighted = message.isPending

        val userId = message.userId
        // A null userId means the current user and any other id is looked up as an agent; this
        // must happen before bindAvatar and bindAuthor, which read user.
        user = if (userId == null) listener.getCurrentUser() else listener.getAgent(userId)

        iconImage.visibility = if (message.hasIcon) View.VISIBLE else View.GONE

        bindTime(showTime, message)
        bindStatus(message)

        timeText.text = message.time

        // All four corners are reset to rounded on every bind.
        setCorners()
        bindAvatar(position, user)

        badgeView.visibility = View.GONE
        bindAuthor(message)

        setClickListeners(bubbleLayout)

        // A tap on avatarFrame goes to onAvatarClick, which asks the listener to refresh the list.
        avatarFrame.setOnClickListener { onAvatarClick() }
    }

    protected fun setClickListeners(vararg views: View) {
        // Both handlers are replaced on each call; the long click returns true, so it is consumed
        // and no click follows it.
        views.forEach {
            it.setOnLongClickListener { onBubbleLongClick() }
            it.setOnClickListener { onBubbleClick() }
        }
    }

    private fun onBubbleClick() {
        onMessageClick(message)
    }

    abstract fun onMessageClick(message: MessageModel?)

    private fun onBubbleLongClick(): Boolean {
        onMessageLongClick()
        return true
    }

    open fun bindTheme(message: MessageModel) {
        // applyTheme comes from ThemeController.Listener and is implemented by the subclass.
        applyTheme(themeController)

        val bubbleColor = getBubbleColor(message)

        contentLayout.setBackgroundColor(bubbleColor)

        dateView.setTextColor(themeController.getColor("chatArea.systemMessageColor"))

        // Time text, status icon and message icon share one colour.
        val timeColor = themeController.getColor("chatArea.timeTextColor")

        timeText.setTextColor(timeColor)
        statusImage.setColorFilter(timeColor)
        iconImage.setColorFilter(timeColor)
    }

    private fun onAvatarClick() {
        listener.refreshList()
    }

}
