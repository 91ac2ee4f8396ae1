/*
 * A TextWatcher that posts action to the main looper after delayMs. Only afterTextChanged does
 * anything; the other two callbacks are empty.
 */
package com.synevik.library.utils.text

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/** Runs action once typing has paused for delayMs; every change restarts the wait. */
class DebounceTypingWatcher(
    private val delayMs: Long,
    private val action: () -> Unit
) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable { action() }

    override fun afterTextChanged(s: Editable?) {
        // Removing the pending run first keeps only one queued: with 500 ms and changes at 0, 200
        // and 400 ms, action runs once, at 900 ms.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delayMs)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
