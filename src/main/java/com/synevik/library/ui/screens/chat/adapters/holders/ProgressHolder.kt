package com.synevik.library.ui.screens.chat.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView

internal class ProgressHolder(
        itemView: View,
        private val themeController: ThemeController
) : RecyclerView.ViewHolder(itemView) {

    /**
     * If the layout has no R.id.hc_loading_indicator this is null, and the safe call in
     * updateIndicatorColor then does nothing.
     */
    private val indicator = itemView.findViewById<AVLoadingIndicatorView>(R.id.hc_loading_indicator)

    fun updateIndicatorColor() {
        indicator?.setIndicatorColor(themeController.getColor("chatArea.progressViewsColor"))
    }
}
