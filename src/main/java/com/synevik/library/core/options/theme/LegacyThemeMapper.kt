/*
 * Builds a default HCTheme whose notification colour is notificationColor, falling back to
 * primaryColor when notificationColor is null.
 */
package com.synevik.library.core.options.theme

import android.content.Context
import com.synevik.library.core.options.HCOptions

class LegacyThemeMapper(private val context: Context) {
    fun map(legacy: HCOptions.LegacyTheme): HCTheme = HCTheme(
        HCTheme.Notifications(color = legacy.notificationColor ?: legacy.primaryColor)
    )
}
