/*
 * Resolves every colour and drawable the chat views need from one HCTheme. theme() prefers a theme
 * set by applyTheme, then the theme of the options the provider returns, then a default HCTheme.
 * Every getter goes through theme() on each call, so a later applyTheme or options change shows up
 * in the next lookup. Colours for secondary text, accents and code are derived from the bubble or
 * background colour by blending toward a contrasting text colour. HcColorDelegate supplies fixed
 * fallbacks.
 */
package com.synevik.library.utils.theme_controller

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.isDarkColor
import com.synevik.library.utils.views.messages.HcMessageView

/** Holds the theme of screens and notifications: the applied one, else the stored options'. */
class ThemeController(
    private val context: Context,
    private val defaultThemeProvider: DefaultThemeProvider
) {
    /**
     * Supplies the stored options that are read when no theme has been applied; it may return
     * null.
     */
    interface DefaultThemeProvider {
        fun getOptions(): HCOptions?
    }

    private var theme: HCTheme? = null

    fun applyTheme(theme: HCTheme) {
        this.theme = theme
    }

    fun theme(): HCTheme = theme ?: defaultThemeProvider.getOptions()?.theme ?: HCTheme()

    /**
     * True only when the theme sets a notification colour. customColor then returns that colour,
     * otherwise the fixed default.
     */
    fun isCustomColor() = theme().notifications.color != null

    fun customColor(): Int = theme().notifications.color ?: HcColorDelegate.defaultNotificationColor

    /** A view that takes its colours from the theme. */
    interface Listener {
        /**
         * Implemented by views so the controller can be passed in to colour them.
         */
        fun applyTheme(themeController: ThemeController)
    }

    class CodeColors(val textColor: Int, val backgroundColor: Int)

    /**
     * Maps a key in area.property form to a colour, and several keys share one value. An unknown
     * key throws IllegalArgumentException, so a new key must be added here before any view asks
     * for it.
     */
    fun getColor(key: String): Int = when (key) {
        "chatArea.backgroundColor" -> theme().chatArea.backgroundColor
        "toolbarArea.backgroundColor" -> theme().toolbarArea.backgroundColor
        "toolbarArea.toolbarOutline" -> theme().toolbarArea.outlineColor ?: HcColorDelegate.outlineColor
        // the chat screen's keys
        "chatArea.outcomingBubbleColor" -> bubbleColor(true)
        "chatArea.incomingBubbleColor" -> bubbleColor(false)
        "chatArea.systemMessageColor", "chatArea.timeTextColor", "chatArea.authorNameColor" ->
            getSecondaryColor(theme().chatArea.backgroundColor)
        "chatArea.progressViewsColor", "messageArea.messageMenuIconColor" -> theme().mainColor
        "messageArea.messageMenuBackgroundColor", "inputArea.backgroundColor" -> theme().chatArea.backgroundColor
        "messageArea.messageMenuTextColor", "messageArea.messageMenuSummaryTextColor", "inputArea.textColor", "chatArea.singleTextColor" ->
            theme().chatArea.backgroundColor.contrastTextColor()
        "inputArea.iconsColor", "mainColor" -> theme().mainColor
        else -> throw IllegalArgumentException("No colour $key")
    }

    fun usePrimaryColor() = theme().usesCustomMainColor()

    /** Bubbles of the last message of a group get a tail. */
    val isTailAllowed get() = true

    /** A stable avatar colour per user id. */
    fun getColorForId(id: Int?): Int = avatarColors[Math.floorMod(id ?: 0, avatarColors.size)]

    /**
     * Dark means the chat background's luminance is below 0.5.
     */
    fun isDarkTheme() = theme().chatArea.backgroundColor.isDarkColor()

    /**
     * Blends 30% toward black: opaque white becomes about 0xFFB2B2B2.
     */
    fun darken(color: Int): Int = ColorUtils.blendARGB(color, Color.BLACK, 0.3f)

    /**
     * Indexed by floorMod of the user id, so id 7 picks the second colour, -1 the last, and a null
     * id the first.
     */
    private val avatarColors = intArrayOf(
        Color.parseColor("#EF5350"), Color.parseColor("#AB47BC"), Color.parseColor("#5C6BC0"),
        Color.parseColor("#26A69A"), Color.parseColor("#FFA726"), Color.parseColor("#8D6E63")
    )

    fun getPrimaryColor() = theme().mainColor

    /** The customer's (author's) bubble has the main colour, the agent's the chat area's second colour. */
    private fun bubbleColor(author: Boolean) =
        if (author) theme().mainColor else theme().chatArea.additionalMessagesBackgroundColor

    fun getPartTextColor(author: Boolean) = bubbleColor(author).contrastTextColor()

    fun getMessageTheme(author: Boolean): HcMessageView.Theme {
        val text = getPartTextColor(author)
        // On the customer's bubble the main colour is the bubble itself, so links there take the
        // text colour.
        val link = if (author) text else theme().mainColor
        val code = getCodeColors(author)
        return HcMessageView.Theme(text, link, code.textColor, code.backgroundColor, getSecondaryColor(bubbleColor(author)), 0)
    }

    /**
     * Code text matches the part text. Its background is that same colour at alpha 0x1F, so it
     * tints the bubble lightly on both light and dark bubbles.
     */
    fun getCodeColors(author: Boolean) =
        CodeColors(getPartTextColor(author), ColorUtils.setAlphaComponent(getPartTextColor(author), 0x1F))

    fun getCodeBackground(author: Boolean): Drawable = rounded(getCodeColors(author).backgroundColor)

    /**
     * Uses alpha 0x14, fainter than the code background's 0x1F.
     */
    fun getPartBackground(author: Boolean): Drawable =
        rounded(ColorUtils.setAlphaComponent(getPartTextColor(author), 0x14))

    /**
     * A flat fill in the bubble's secondary colour.
     */
    fun getQuoteDrawable(author: Boolean): Drawable? = ColorDrawable(getSecondaryColor(bubbleColor(author)))

    /** A colour between the base and its contrasting text colour, for secondary text. */
    fun getSecondaryColor(base: Int) = ColorUtils.blendARGB(base, base.contrastTextColor(), 0.6f)

    /** The main colour, unless it is too close to the base to be seen; then the contrasting text colour. */
    fun getAccentColor(base: Int): Int {
        val main = theme().mainColor
        // calculateContrast needs an opaque background, so the base's alpha is forced to 0xFF. A
        // ratio under 1.5 means the main colour would not stand out on the base.
        return if (ColorUtils.calculateContrast(main, ColorUtils.setAlphaComponent(base, 0xFF)) >= 1.5) main
        else base.contrastTextColor()
    }

    private fun rounded(color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        // Corners are 8 dp, which is 16 px at density 2.
        cornerRadius = 8 * context.resources.displayMetrics.density
    }
}

/**
 * Fixed colours used where the theme leaves a value unset, such as the notification and outline
 * colours above.
 */
object HcColorDelegate {
    val defaultNotificationColor = Color.parseColor("#2962FF")
    val customerColor = Color.parseColor("#37474F")
    val customerColorOnDark = Color.WHITE

    // the SDK's own colours for the views
    val mainColor = Color.parseColor("#2962FF")
    val secondaryColor = Color.parseColor("#5AD782")
    val defaultColor = Color.parseColor("#5AD782")
    val outlineColor = Color.parseColor("#1F000000")
    val DEFAULT_TEXT_COLOR = Color.parseColor("#DE000000")
    val PLACEHOLDER_TEXT_COLOR = Color.parseColor("#9E9E9E")
}
