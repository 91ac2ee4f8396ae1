/*
 * A TextWatcher that turns edits into typing-started and typing-stopped events and into
 * send-button state, all from afterTextChanged on the main looper. The typing flag makes the
 * started event fire once per burst of edits. The stop runnable clears the flag and reports
 * stopped, while cancel drops both without a report.
 */
package com.synevik.library.utils.text

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Reports typing started when text changes and typing stopped after [stopDelay] ms without a
 * change; reports whether there is text to send.
 */
class ThrottleTypingWatcher(private val stopDelay: Long = 2000L, private val listener: Listener) : TextWatcher {

    interface Listener {
        fun onTypingStateChanged(isTyping: Boolean)
        fun onSendAvailabilityChanged(enabled: Boolean)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var typing = false
    private val stop = Runnable {
        typing = false
        listener.onTypingStateChanged(false)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Blank text counts as nothing to send: "  " disables sending but still counts as typing.
        listener.onSendAvailabilityChanged(!s.isNullOrBlank())
        handler.removeCallbacks(stop)
        // Emptied text cancels the pending stop and reports no typing event.
        if (s.isNullOrEmpty()) return
        if (!typing) {
            typing = true
            listener.onTypingStateChanged(true)
        }
        // With the default 2000 ms, edits at 0 and 1500 ms report started once and stopped at 3500
        // ms.
        handler.postDelayed(stop, stopDelay)
    }

    fun cancel() {
        handler.removeCallbacks(stop)
        typing = false
    }
}
