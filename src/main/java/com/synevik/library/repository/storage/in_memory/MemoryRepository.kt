/*
 * Holds the session's state in plain fields that last only as long as this object: view and chat
 * state, the knowledge-base and pre-chat switches, cached agents and a pending list. Most getters
 * return the field that was set last; a few answers combine fields. resetState clears the session
 * data but keeps the switches.
 */
package com.synevik.library.repository.storage.in_memory

import com.synevik.library.repository.models.remote.application.prechat.GdprModel
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.ui.screens.main.SyneVikMainViewModel

/** The session's state, held in memory only. */
class MemoryRepository : InMemoryRepository {
    private var foreground = false
    private var chatViewType = SyneVikMainViewModel.ChatViewType.CHATS_LIST
    /**
     * Written by both setChats and setChatList, so whichever is called later wins.
     */
    private var chats: List<Any?> = emptyList()
    private var gdpr: GdprModel? = null
    private var chatOpen = false
    /**
     * Merged by saveAgents and not cleared by any method here, so agents from earlier saves stay
     * cached.
     */
    private val agents = mutableMapOf<Int, HcUserModel>()
    private var notifications = true
    private var chatsEnabled = true
    private var blocked = false
    private var kbEnabled = true
    private var kbVisible = true
    private var kbSearch = true
    private var hasChats = false
    private var appName = ""
    private var desktopItems: List<PreChatItem> = emptyList()
    private var mobileItems: List<PreChatItem> = emptyList()
    private var desktopPreChat = false
    private var mobilePreChat = false
    /**
     * Compared with 1 by isPreChatRequired; no other value of it is read here.
     */
    private var preChatShowMode = 0
    private val pending = mutableListOf<String>()

    override fun setAppInForeground(inForeground: Boolean) { foreground = inForeground }
    override fun isAppInForeground() = foreground
    override fun setChatViewType(chatViewType: SyneVikMainViewModel.ChatViewType) { this.chatViewType = chatViewType }
    override fun getChatViewType() = chatViewType
    override fun setChats(chats: List<Any?>) { this.chats = chats }
    override fun getChats() = chats
    override fun setAuthToken(token: String?) = Unit
    override fun setCustomerAttributes(attributes: Map<Any?, Any?>?) = Unit
    override fun setGdprModel(gdprModel: GdprModel?) { gdpr = gdprModel }
    override fun getGdprModel() = gdpr
    override fun setChatOpen(open: Boolean) { chatOpen = open }
    override fun isChatActive() = chatOpen
    override fun getUserName() = appName
    /**
     * Returns a new list of the cached agents, so later saves do not change a list already
     * returned.
     */
    override fun getCachedUsers(): List<Any?> = agents.values.toList()
    override fun getUserById(id: Int) = agents[id]
    override fun setChatList(chats: List<Any?>) { this.chats = chats }
    override fun setSoundsEnabled(enabled: Boolean) = Unit
    override fun setVibrationEnabled(enabled: Boolean) = Unit
    override fun setNotificationsEnabled(enabled: Boolean) { notifications = enabled }
    override fun isNotificationsEnabled() = notifications
    override fun setTypingIndicatorEnabled(enabled: Boolean) = Unit
    override fun setReadReceiptsEnabled(enabled: Boolean) = Unit
    override fun setOfflineMode(offline: Boolean) = Unit
    override fun hasUnreadMessages() = false
    override fun isLoggedIn() = !blocked
    override fun isInitialized() = chatsEnabled
    /**
     * Empties only the chat list; agents, pending entries and settings stay.
     */
    override fun clearCache() { chats = emptyList() }
    override fun resetSession() = resetState()
    /**
     * Resets the chat list, the blocked flag, hasChats and the pending list; resetSession does
     * exactly the same.
     */
    override fun resetState() {
        chats = emptyList()
        blocked = false
        hasChats = false
        pending.clear()
    }
    override fun isRefreshing() = false
    /**
     * True only when mobile pre-chat is on and the show mode is 1. The desktop flag does not count
     * here, although isPreChatEnabled accepts either flag.
     */
    override fun isPreChatRequired() = mobilePreChat && preChatShowMode == 1
    override fun setCustomerBlocked(blocked: Boolean) { this.blocked = blocked }
    /**
     * Picks the mobile items whenever mobile pre-chat is enabled, otherwise the desktop items,
     * which stay empty until set.
     */
    override fun getPreChatItems() = if (mobilePreChat) mobileItems else desktopItems
    override fun isPreChatEnabled() = mobilePreChat || desktopPreChat
    override fun setChatsEnabled(enabled: Boolean) { chatsEnabled = enabled }
    /**
     * Returns the live list, not a copy, so changes made through this reference are seen by
     * hasPendingUpdates and cleared by resetState.
     */
    override fun getPendingMessages() = pending
    /**
     * Both the enabled flag and the visible flag must be set; each starts as true.
     */
    override fun isKbEnabled() = kbEnabled && kbVisible
    override fun setKbEnabled(enabled: Boolean) { kbEnabled = enabled }
    /**
     * Not stored: returns the language of the JVM's current default locale, read on each call.
     */
    override fun getSavedLocale(): String = java.util.Locale.getDefault().language
    override fun saveAppName(name: String) { appName = name }
    override fun setKbVisible(visible: Boolean) { kbVisible = visible }
    override fun setKbSearchEnabled(enabled: Boolean) { kbSearch = enabled }
    override fun isKbSearchEnabled() = kbSearch
    override fun setHasChats(hasChats: Boolean) { this.hasChats = hasChats }
    override fun setDesktopPreChatItems(items: List<PreChatItem>) { desktopItems = items }
    override fun clearDesktopPreChatItems() { desktopItems = emptyList() }
    override fun setMobilePreChatItems(items: List<PreChatItem>) { mobileItems = items }
    override fun clearMobilePreChatItems() { mobileItems = emptyList() }
    override fun setPreChatShowMode(mode: Int) { preChatShowMode = mode }
    override fun setDesktopPreChatEnabled(enabled: Boolean) { desktopPreChat = enabled }
    override fun setMobilePreChatEnabled(enabled: Boolean) { mobilePreChat = enabled }
    override fun saveAgents(agents: Map<Int, HcUserModel>) { this.agents.putAll(agents) }
    override fun hasPendingUpdates() = pending.isNotEmpty()
}
