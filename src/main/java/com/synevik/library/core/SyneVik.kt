package com.synevik.library.core

import android.content.Context
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.di.serverUrl
import com.synevik.library.utils.koinInstance
import com.synevik.library.utils.startSdkKoin

/**
 * The SDK's entry: starts the library's Koin once, holds one SyneVikViewModel and forwards its
 * calls. State changes and events reach the app as local broadcasts "HC_BROADCAST"
 * (type "state" / "event").
 */
object SyneVik {

    enum class State {
        IDLE, LOADING, READY, HIDDEN, ERROR_INITIALIZATION, ERROR_BLOCKED_USER;

        fun isError() = this == ERROR_INITIALIZATION || this == ERROR_BLOCKED_USER
    }

    enum class Event { MESSAGE_SENDING, ON_UNREAD_COUNT_CHANGED, SCREEN_OPENED, SCREEN_CLOSED, ON_ANY_OTHER_URL, CHAT_CREATED }

    enum class Screen { CHAT }

    private var viewModel: SyneVikViewModel? = null

    /** Base URL of the chat server (REST and socket); null means the production hosts. Set it before init. */
    @JvmStatic
    fun setServerUrl(url: String?) {
        serverUrl = url
    }

    private fun vm(context: Context? = null): SyneVikViewModel {
        context?.let { startSdkKoin(it) }
        return viewModel ?: koinInstance().get<SyneVikViewModel>().also { viewModel = it }
    }

    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        organization: String,
        applicationId: Int,
        secret: String,
        user: HCUser? = null,
        callback: Callback<Any>? = null,
        options: HCOptions? = null
    ) = vm(context).init(organization, applicationId, secret, user, callback, options)

    @JvmStatic
    fun reinitFromCache(context: Context) = vm(context).reinitFromCache()

    @JvmStatic
    @JvmOverloads
    fun sendMessage(message: String?, forceNewChat: Boolean = false, callback: Callback<Any>? = null) =
        vm().sendMessage(message, forceNewChat, callback)

    @JvmStatic
    @JvmOverloads
    fun logout(clearPushToken: Boolean = true, callback: Callback<Any>? = null) = vm().logout(clearPushToken, callback)

    @JvmStatic
    @JvmOverloads
    fun updateUser(user: HCUser?, resetSession: Boolean = false, clearPushToken: Boolean = true, callback: Callback<Any>? = null) =
        vm().updateUser(user, resetSession, clearPushToken, callback)

    @JvmStatic
    fun getUnreadChatsCount(callback: Callback<Any>) = vm().getUnreadChatsCount(callback)

    @JvmStatic
    fun saveOptions(options: HCOptions?) = vm().saveOptions(options)

    @JvmStatic
    fun sendCloseBroadcast() = vm().sendCloseBroadcast()

    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, params: Map<String, Any?>? = null, callback: Callback<Any>? = null) =
        vm().trackEvent(eventName, params, callback)

    @JvmStatic
    fun getChatUrl(): String? = vm().getChatUrl()

    @JvmStatic
    fun getCurrentTheme(): HCTheme = vm().getCurrentTheme()

    @JvmStatic
    fun getUser(): HCUser? = vm().getUser()

    @JvmStatic
    fun isUserBlocked(): Boolean = vm().isUserBlocked()

    @JvmStatic
    fun getState(): State = viewModel?.state ?: State.IDLE
}
