/*
 * Application settings from the server. Every constructor parameter has a default, and nested
 * parts are nullable.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.JsonObject
import com.synevik.library.repository.models.remote.application.prechat.NPreChatSettingItem

class NApplicationResponse(
    val agents: Agents? = null,
    val isBrandingEnabled: Boolean = true,
    val isRatingEnabled: Boolean = true,
    val isOutOfOffice: Boolean = false,
    val chatsLimit: Int = 0,
    val bot: JsonObject? = null,
    val panel: JsonObject? = null,
    val isKbVisible: Boolean = true,
    val isKbSearchEnabled: Boolean = true,
    val preChat: PreChat? = null,
    val preChatShowMode: Int = 0,
    val chatViewType: Int = 0,
    val chatViewMode: Int = 0,
    val isKbEnabled: Boolean? = null,
    val isChatsEnabled: Boolean? = null,
    val applicationData: ApplicationData? = null
) {
    /**
     * Agents are keyed by string in a nullable map.
     */
    class Agents(val items: Map<String, NAgent>? = null)

    class NAgent(val id: Int = 0, val name: String? = null, val avatarUrl: String? = null, val isOnline: Boolean = false)

    class PreChat(val desktop: PreChatSettings? = null, val mobile: PreChatSettings? = null)

    /**
     * A disabled, empty set of settings, used as the fallback below.
     */
    class PreChatSettings(val isEnabled: Boolean = false, val items: List<NPreChatSettingItem> = emptyList())

    class ApplicationData(val attributes: Attributes? = null)

    class Attributes(val appName: String? = null)

    /**
     * Picks the desktop or mobile variant. When preChat or the chosen variant is null, it returns
     * disabled settings with no items, so callers never receive null.
     */
    fun getPreChatSettings(desktop: Boolean): PreChatSettings =
        (if (desktop) preChat?.desktop else preChat?.mobile) ?: PreChatSettings()
}
