/*
 * A frame holding one padded, centred text that appears on show and hides itself after three
 * seconds. The hide Runnable is the single shared timer: each show restarts it and dismiss cancels
 * it. showAlert and showText only choose the colours.
 */
package com.synevik.library.utils.cancel_popup

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** A short message shown over the bottom of the chat for a few seconds. */
class HcPopupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context).apply {
        // 12 dp converted to pixels with the screen density; at density 2.0 that is 24 px.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        gravity = Gravity.CENTER
    }
    private val hide = Runnable { visibility = View.GONE }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    val text: CharSequence get() = textView.text

    fun show(text: CharSequence?, background: Int, textColor: Int) {
        textView.text = text
        textView.setBackgroundColor(background)
        textView.setTextColor(textColor)
        visibility = View.VISIBLE
        // Removing the pending hide first restarts the three seconds, so a message shown two
        // seconds after another still stays for its full time.
        removeCallbacks(hide)
        postDelayed(hide, 3000L)
    }

    fun dismiss() {
        removeCallbacks(hide)
        visibility = View.GONE
    }
}

/** An error or warning in the popup. */
fun HcPopupView.showAlert(text: String?, systemAlerts: Any?) = show(text, Color.parseColor("#D32F2F"), Color.WHITE)

/** A plain notice in the popup. */
fun HcPopupView.showText(text: String?) = show(text, Color.parseColor("#424242"), Color.WHITE)
