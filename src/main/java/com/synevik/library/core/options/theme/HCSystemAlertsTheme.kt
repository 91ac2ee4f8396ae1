package com.synevik.library.core.options.theme

import android.graphics.Color

/** The chat's error popups. */
class HCSystemAlertsTheme(
    var backgroundColor: Int = Color.parseColor("#D32F2F"),
    var textColor: Int = Color.WHITE
)
