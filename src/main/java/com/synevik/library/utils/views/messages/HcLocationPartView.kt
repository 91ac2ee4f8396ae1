/*
 * Shows a location as a tappable row with an icon and text, themed for the author or the other
 * side. setAuthor must come before applyTheme, because the colours are picked from the stored
 * flag. setOnRemoveListener reveals a remove button that hands this view to the given action.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.databinding.LayoutHcLocationBinding
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.theme_controller.ThemeController

class HcLocationPartView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ThemeController.Listener, ProgressListener {

    private val binding = LayoutHcLocationBinding.inflate(LayoutInflater.from(context), this, true)

    private var author = false
    private var location: MessageModel.Location? = null

    init {
        initViews()
    }

    private fun initViews() {
        binding.hcIconContainer.setImageResource(R.drawable.hc_ic_location)
        // Clickable container without an action
        binding.hcContainer.setOnClickListener { }
    }

    override fun applyTheme(themeController: ThemeController) {
        val color = themeController.getPartTextColor(author)
        binding.hcIconContainer.setAuthor(author)
        binding.hcIconContainer.applyTheme(themeController)
        binding.hcLocationText.setTextColor(color)
        binding.hcContainer.background = themeController.getPartBackground(author)
    }

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    /**
     * This only passes the state to the icon, and the row itself holds no loading logic.
     */
    override fun setLoading(loading: Boolean) {
        binding.hcIconContainer.setLoading(loading)
    }

    fun setLocation(location: MessageModel.Location) {
        this.location = location
    }

    /**
     * This shows the remove button, and each call replaces the previous click action. The action
     * receives this row so the caller can take it out of its parent.
     */
    fun setOnRemoveListener(action: (View) -> Unit) {
        binding.hcRemove.isVisible = true
        binding.hcRemove.setOnClickListener { action(this) }
    }

}
