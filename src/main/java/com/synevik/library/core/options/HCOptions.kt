/*
 * Holds the host's settings: the theme, optional colours in the older format, optional pre-chat
 * form items and a flag for localized article previews.
 */
package com.synevik.library.core.options

import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem

class HCOptions(
    var theme: HCTheme = HCTheme(),
    var themeLegacy: LegacyTheme? = null,
    var preChatFormSettings: PreChatFormSettings? = null,
    var isArticlesLocalizedPreviewEnabled: Boolean = false
) {
    /** Colours of the older option format, mapped onto HCTheme by LegacyThemeMapper. */
    class LegacyTheme(val primaryColor: Int? = null, val notificationColor: Int? = null)

    class PreChatFormSettings(val data: List<PreChatItem> = emptyList())

    companion object {
        /**
         * Same as HCOptions(), a default HCTheme with nothing else set, but callable from Java as
         * a static method.
         */
        @JvmStatic
        fun createDefault() = HCOptions()
    }
}
