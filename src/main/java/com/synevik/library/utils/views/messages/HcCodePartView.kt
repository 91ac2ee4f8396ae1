/*
 * Shows a code snippet in a monospaced text view whose background and text colour follow the theme
 * for the author or the other side. A long press is passed to the listener given at construction.
 * Call setAuthor before applyTheme, as the colours are read from the stored flag.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.synevik.library.databinding.LayoutHcPartCodeBinding
import com.synevik.library.utils.theme_controller.ThemeController

class HcCodePartView(
    context: Context,
    private val listener: HcMessageView.Listener?
) : FrameLayout(context), ThemeController.Listener {

    private val binding = LayoutHcPartCodeBinding.inflate(LayoutInflater.from(context), this)
    private var author = false

    init {
        initViews()
    }

    private fun initViews() {
        binding.hcCode.apply {
            typeface = Typeface.MONOSPACE
            setOnLongClickListener {
                listener?.onLongPress()
                // Returning true marks the long press as handled, so no click follows it.
                true
            }
        }
    }

    override fun applyTheme(themeController: ThemeController) {
        binding.hcCode.apply {
            background = themeController.getCodeBackground(author)
            setTextColor(themeController.getCodeColors(author).textColor)
        }
    }

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    fun setCode(code: String) {
        binding.hcCode.text = code
    }

}
