package com.synevik.library.core.options.theme

import androidx.annotation.DrawableRes
import com.synevik.library.R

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
}
