package com.synevik.library.core.options.theme

import androidx.annotation.DrawableRes
import com.synevik.library.R
import com.synevik.library.utils.theme_controller.HcColorDelegate

class HCTheme(
    var notifications: Notifications = Notifications()
) {
    class Notifications(
        var color: Int? = null,
        @DrawableRes var smallIcon: Int = R.drawable.hc_ic_reply,
        var channelTitleRes: Int? = null,
        var channelTitle: String? = null,
        var notificationTheme: Int = 0
    )

    /** The host's main colour; without one the views use the toolbar's and the SDK's own colours. */
    var customMainColor: Int? = null
    val mainColor get() = customMainColor ?: HcColorDelegate.mainColor
    var shouldPaintIconsAutomatically = false
    var toolbarArea = HCToolbarAreaTheme()
    var chatArea = HCChatAreaTheme()
    var systemAlerts = HCSystemAlertsTheme()

    fun usesCustomMainColor() = customMainColor != null

    /** Colours of the knowledge base's cards: title, its accent, description and card background. */
    class CardTitleDescriptionTheme(
        val titleColor: Int,
        val titleAccentColor: Int,
        val descriptionColor: Int,
        val backgroundColor: Int
    )
}
