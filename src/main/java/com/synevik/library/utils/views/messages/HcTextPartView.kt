/*
 * Wraps one inflated TextView for a message text part, styled with the theme's text color and the
 * bundled font.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.synevik.library.R
import com.synevik.library.utils.text.MarkwonThemeHelper

class HcTextPartView(
    context: Context,
    private val theme: MarkwonThemeHelper,
    private val listener: HcMessageView.Listener?
) : FrameLayout(context) {

    val textView: TextView

    init {
        View.inflate(context, R.layout.layout_hc_part_text, this)
        textView = findViewById<TextView>(R.id.hc_part_text).apply {
            setTextColor(theme.getTextColor())
            typeface = ResourcesCompat.getFont(context, R.font.hc_text_font)
            // Reports the long press to the host and returns true, consuming it even when listener
            // is null.
            setOnLongClickListener {
                listener?.onLongPress()
                true
            }
        }
    }
}
