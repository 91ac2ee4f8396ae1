/*
 * Builds the typing status text, colours it with textColor, hands it to the listener, and later
 * clears it through a delayed runnable on the main looper. Each new status restarts the showTime
 * countdown, so a run of events keeps the text up until showTime after the last one.
 */
package com.synevik.library.utils.text

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.synevik.library.R
import com.synevik.library.ui.models.chat.HcUserModel

/** Shows "… is typing" in the toolbar for a few seconds after each typing event. */
class TypingHandler(
    private val context: Context,
    private val listener: Listener,
    private val textColor: Int,
    private val showTime: Long = 3000L
) {
    interface Listener {
        /** null when the typing time is over. */
        fun onTypingStatus(text: SpannableString?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val clear = Runnable { listener.onTypingStatus(null) }

    fun showTypingFor(ids: IntArray) {
        show(context.getString(R.string.hc_someone_typing))
    }

    fun showAgentTyping(agent: HcUserModel?) {
        val name = agent?.name()
        // A null agent or a blank name falls back to the generic text.
        show(if (name.isNullOrBlank()) context.getString(R.string.hc_someone_typing) else context.getString(R.string.hc_agent_typing, name))
    }

    private fun show(text: String) {
        val span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(textColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        listener.onTypingStatus(span)
        // Removing the pending clear first means only the latest status's timer fires.
        handler.removeCallbacks(clear)
        handler.postDelayed(clear, showTime)
    }

    fun stop() {
        // Drops the pending clear without reporting null, so the listener keeps the last status.
        handler.removeCallbacks(clear)
    }
}
