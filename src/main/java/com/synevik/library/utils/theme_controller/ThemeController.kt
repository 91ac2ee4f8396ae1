package com.synevik.library.utils.theme_controller

import android.content.Context
import android.graphics.Color
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme

/** Holds the theme of screens and notifications: the applied one, else the stored options'. */
class ThemeController(
    private val context: Context,
    private val defaultThemeProvider: DefaultThemeProvider
) {
    interface DefaultThemeProvider {
        fun getOptions(): HCOptions?
    }

    private var theme: HCTheme? = null

    fun applyTheme(theme: HCTheme) {
        this.theme = theme
    }

    fun theme(): HCTheme = theme ?: defaultThemeProvider.getOptions()?.theme ?: HCTheme()

    fun isCustomColor() = theme().notifications.color != null

    fun customColor(): Int = theme().notifications.color ?: HcColorDelegate.defaultNotificationColor
}

object HcColorDelegate {
    val defaultNotificationColor = Color.parseColor("#2962FF")
    val customerColor = Color.parseColor("#37474F")
    val customerColorOnDark = Color.WHITE
}
