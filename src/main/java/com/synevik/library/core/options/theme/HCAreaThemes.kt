package com.synevik.library.core.options.theme

import android.graphics.Color
import androidx.annotation.DrawableRes
import com.synevik.library.R

/** The chat toolbar's look. */
class HCToolbarAreaTheme(
    var isVisible: Boolean = true,
    var backgroundColor: Int = Color.WHITE,
    @DrawableRes var backButtonDrawableRes: Int = R.drawable.hc_ic_home,
    @DrawableRes var closeButtonDrawableRes: Int = R.drawable.hc_ic_close,
    var agentsTextColor: Int = 0xDE000000.toInt(),
    var statusBarColor: Int? = null,
    var outlineColor: Int? = null,
    var avatarTheme: HCAvatarTheme? = null
)

/** The agents' avatars in the toolbar; null colours fall back to the toolbar's. */
class HCAvatarTheme(
    var avatarPlaceholderBackgroundColor: Int? = null,
    var avatarPlaceholderTextColor: Int? = null,
    var useDefaultAvatarColors: Boolean = false
)

/** The message list's look. */
class HCChatAreaTheme(
    var backgroundColor: Int = Color.WHITE,
    var additionalMessagesBackgroundColor: Int = Color.parseColor("#F2F3F5")
)
