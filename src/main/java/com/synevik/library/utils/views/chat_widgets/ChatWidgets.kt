/*
 * Small chat-screen widgets, each themed by its own call: the branding label, the scroll-down
 * button, the container for a closed chat's rating block, and the container for a bot question's
 * answer buttons. The two containers start hidden and rebuild their children on each show call.
 * They forward a tap to the listener set with setListener, read when the tap happens. The
 * scroll-down button is visible only while its list can scroll further down. It keeps a count of
 * new messages, which attachTo and reaching the bottom reset.
 */
package com.synevik.library.utils.views.chat_widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.views.rating_view.HCRatingBlock

/** The "powered by" label under the chat. */
class HcBrandingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setText(R.string.hc_powered_by)
    }

    fun setTheme(theme: HCTheme) {
        // The text takes the colour that contrasts with the chat area background.
        setTextColor(theme.chatArea.backgroundColor.contrastTextColor())
    }
}

/** The "to the newest message" button with the count of messages that came while scrolled away. */
class HcScrollDownButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var count = 0

    init {
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    fun applyTheme(theme: ThemeController) {
        // Both colours come from the outgoing bubble colour: the background uses it directly, and
        // the text uses its contrast colour.
        setBackgroundColor(theme.getColor("chatArea.outcomingBubbleColor"))
        setTextColor(theme.getColor("chatArea.outcomingBubbleColor").contrastTextColor())
    }

    fun setNumber(number: Int) {
        count = number
        // Zero shows a down arrow instead of a number.
        text = if (number > 0) number.toString() else "\u2193"
    }

    /**
     * Adds to the shown count, e.g. 3 shown plus 2 added shows 5.
     */
    fun setMessagesCount(added: Int) = setNumber(count + added)

    /** Draws the eye to the button after new messages arrived. */
    fun bump() {
        // Grows to 120% and then returns to normal size.
        animate().scaleX(1.2f).scaleY(1.2f).withEndAction { animate().scaleX(1f).scaleY(1f) }
    }

    /** Shown while the list is scrolled away from its newest end. */
    fun attachTo(list: RecyclerView) {
        setNumber(0)
        // Visibility changes only on scroll events, so the button stays hidden until the list
        // first scrolls.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // True while content remains below, i.e. the newest end is not in view.
                val away = recyclerView.canScrollVertically(1)
                visibility = if (away) View.VISIBLE else View.GONE
                if (!away) setNumber(0)
            }
        })
    }
}

/** Over the input: the rating request of a closed chat. */
class HcCustomChatContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface Listener {
        fun onRatingSelected(rating: Int)
    }

    private var listener: Listener? = null
    private var theme: ThemeController? = null

    init {
        visibility = View.GONE
    }

    fun applyTheme(theme: ThemeController) {
        this.theme = theme
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun showRating(type: Int) {
        // Clearing first keeps repeated calls from stacking rating blocks.
        removeAllViews()
        // Without applyTheme, the default HCTheme's chat area colours are used.
        val chatArea = (theme?.theme() ?: HCTheme()).chatArea
        addView(HCRatingBlock(context, chatArea) { listener?.onRatingSelected(it) }.apply { setType(type) })
        visibility = View.VISIBLE
    }

    fun hide() {
        removeAllViews()
        visibility = View.GONE
    }
}

/** Under the input, in the keyboard's place: the answer variants of a chat-bot question. */
class HcUnderKeyboardContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface Listener {
        fun onVariantSelected(variant: MessageModel.AnswerVariant)
    }

    private var listener: Listener? = null
    private var attachedToKeyboard = true
    private var textColor = 0

    init {
        orientation = VERTICAL
        visibility = View.GONE
    }

    fun applyTheme(theme: ThemeController) {
        setBackgroundColor(theme.getColor("chatArea.backgroundColor"))
        textColor = theme.getColor("chatArea.backgroundColor").contrastTextColor()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Whether the widgets follow the keyboard (fold when it opens). */
    fun setAttachedToKeyboardEvents(attached: Boolean) {
        attachedToKeyboard = attached
    }

    fun showVariants(variants: List<MessageModel.AnswerVariant>) {
        removeAllViews()
        variants.forEach { variant ->
            addView(Button(context).apply {
                // A variant without a label shows its value.
                text = variant.label ?: variant.value
                setOnClickListener { listener?.onVariantSelected(variant) }
            })
        }
        // An empty list hides the container.
        visibility = if (variants.isEmpty()) View.GONE else View.VISIBLE
    }

    fun collapse() {
        visibility = View.GONE
    }

    /**
     * Unlike collapse, this also drops the buttons.
     */
    fun reset() {
        removeAllViews()
        collapse()
    }
}
