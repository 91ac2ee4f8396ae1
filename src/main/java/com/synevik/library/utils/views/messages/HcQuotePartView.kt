/*
 * Shows a quoted block as a quote icon beside a nested HcMessageView that renders the quoted parts
 * with the same part logic. setAuthor must come before applyTheme, which forwards the author to
 * the nested view and picks the author-specific quote drawable.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.theme_controller.ThemeController

class HcQuotePartView : ConstraintLayout, ThemeController.Listener {

    var textListener: HcMessageView.Listener? = null

    private var author = false

    private val quoteImage: ImageView
    private val messageView: HcMessageView

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        View.inflate(context, R.layout.layout_hc_part_quote, this)
        quoteImage = findViewById(R.id.hc_quote_image)
        messageView = findViewById(R.id.hc_quote_message)
        initViews()
    }

    private fun initViews() {

    }

    override fun applyTheme(themeController: ThemeController) {
        messageView.setAuthor(author)
        messageView.applyTheme(themeController)
        quoteImage.setImageDrawable(themeController.getQuoteDrawable(author))
    }

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    fun setParts(parts: List<MessagePart>?) {
        messageView.apply {
            // Copied at call time, so a textListener assigned after setParts does not reach the
            // nested view.
            textListener = this@HcQuotePartView.textListener
            setParts(parts)
        }
    }
}
