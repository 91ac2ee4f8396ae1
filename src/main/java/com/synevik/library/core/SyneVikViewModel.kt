/*
 * Runs the library's lifecycle: initialization, user registration, message sending, logout, and
 * reactions to server socket events. Every state change and event is broadcast through the
 * context. init and reinitFromCache launch runInitialization, which loads application data, may
 * start the socket and registers the user. It then starts the ping loop and settles on READY,
 * HIDDEN or an error state. Two collectors started at construction send MessagesSender results to
 * the last sendMessage callback and socket events to handlers that may change state; every change
 * goes through setState, which records previousState for logout rollback.
 */
package com.synevik.library.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.base.BaseViewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.core.options.theme.LegacyThemeMapper
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.local.InitModel
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.utils.extensions.ContextExt
import com.synevik.library.utils.extensions.notifyEvent
import com.synevik.library.utils.extensions.notifyState
import com.synevik.library.utils.firebase.FirebaseServiceHelper
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.isPingEnabled
import com.synevik.library.utils.koinInstance
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

internal class SyneVikViewModel(
    context: Context,
    repository: Repository,
    private val messagesSender: MessagesSender,
    private val themeController: ThemeController,
    private val logger: HcLogger
) : BaseViewModel(context, repository), KoinComponent {

    /**
     * Weak reference to the callback of the most recent sendMessage. The sender-event collector
     * reports success or error through it, so a newer send replaces the target, and a callback
     * that has been garbage-collected is simply skipped.
     */
    private var callbackRef: WeakReference<Callback<Any>>? = null

    /**
     * Handle of the ping loop; null means none runs, which lets startPing launch at most one and
     * lets logoutAsync cancel and clear it so a later initialization can start it again.
     */
    private var pingJob: Job? = null
    /**
     * Current lifecycle state; callers can read it, but it is written only through setState, so
     * each change is also broadcast.
     */
    var state = SyneVik.State.IDLE
        private set
    /**
     * Stores the state that was current before the latest setState.
     */
    private var previousState = SyneVik.State.IDLE

    /** The state that was current when the team was disabled; restored when it is enabled again. */
    private var stateBeforeHidden = SyneVik.State.READY

    /**
     * Both collectors start at construction, so they are already listening when init first runs.
     */
    init {
        collectSenderEvents()
        collectSocketEvents()
    }

    // Hook run after initialization has finished; currently does nothing.
    private fun onInitDone() {
    }

    /**
     * Builds the InitModel from the credentials and falls back to the stored customer user when
     * user is null. With fromCache the model and options are not persisted again. The work runs in
     * a coroutine, so this returns before initialization finishes; results arrive through callback
     * and state broadcasts.
     */
    fun init(
        organization: String,
        applicationId: Int,
        secret: String,
        user: HCUser?,
        callback: Callback<Any>? = null,
        options: HCOptions? = null,
        fromCache: Boolean = false,
        forceReload: Boolean = false
    ) {
        val initModel = InitModel(organization, applicationId, secret)
        val usr: HCUser? = user ?: getUser()

        launch {
            if (!fromCache) {
                repository.setInitModel(initModel)
                persistOptions(options)
            }

            runInitialization(usr, callback, fromCache, forceReload)
            onInitDone()
        }
    }

    /**
     * Loads application data, then starts the socket unless fromCache. Any exception lands in the
     * catch, which reports the message to callback and picks the error state. The message
     * user_blocked thrown by registerDeviceOrUpdate maps to ERROR_BLOCKED_USER; anything else maps
     * to ERROR_INITIALIZATION.
     */
    private suspend fun runInitialization(
        user: HCUser?,
        callback: Callback<Any>? = null,
        fromCache: Boolean = false,
        forceReload: Boolean = false
    ) {
        setState(SyneVik.State.LOADING)
        try {
            repository.loadApplicationData(forceReload)

            if (!fromCache) {
                repository.startSocket()
            }

            // An uninitialized repository is already shown as HIDDEN during registration, before
            // the final state is chosen below.
            if (!repository.isInitialized()) {

                setState(SyneVik.State.HIDDEN)
            }

            user?.let {
                // A non-blank userId selects update instead of registration: userId "42" gives
                // updateMode true, while null or "  " gives false.
                registerDeviceOrUpdate(
                    user = it,
                    updateMode = !it.userId.isNullOrBlank()
                )
            }

            // onSuccess runs before the ping starts and before READY or HIDDEN is set, so a caller
            // reading state inside it still sees the earlier state.
            callback?.onSuccess(Any())
            startPing()
            if (repository.isInitialized()) {
                setState(SyneVik.State.READY)
            } else {
                // Forcing READY here means a later TeamEnabled event with enabled true moves from
                // HIDDEN to READY, not back to LOADING.
                stateBeforeHidden = SyneVik.State.READY
                setState(SyneVik.State.HIDDEN)
            }
            logger.info("HCLog", "SyneVik initialized successfully")
        } catch (e: Exception) {
            // An exception without a localized message still yields a non-null text for the
            // callback and for the blocked-user check.
            val errorMessage = e.localizedMessage ?: "application: unknown error"
            logger.error("HCLog", "Initialization error: $errorMessage")

            callback?.onError(errorMessage)

            val errorState = if (errorMessage == "user_blocked") {
                SyneVik.State.ERROR_BLOCKED_USER
            } else {
                SyneVik.State.ERROR_INITIALIZATION
            }
            setState(errorState)
        }
    }

    /**
     * Null options are ignored. When themeLegacy is set, its mapped theme replaces options.theme;
     * otherwise the existing theme stays. The options object is changed in place before it is
     * stored, then its theme is applied through ThemeController.
     */
    private suspend fun persistOptions(options: HCOptions?) {
        if (options == null) return

        val theme = options.themeLegacy?.let { LegacyThemeMapper(context).map(it) }
        options.theme = theme ?: options.theme
        repository.setOptions(options)
        themeController.applyTheme(options.theme)
    }


    fun reinitFromCache() {
        // Re-initializes only when both an init model and a customer user are stored; otherwise
        // this does nothing. fromCache skips persisting and starting the socket.
        val initModel = repository.initModel ?: return
        val currentUser = repository.getCustomerUser() ?: return
        // After a restart the socket knows no organization yet; fromCache skips the step that tells it.
        repository.startSocket()

        // Options are not passed, and with fromCache init persists nothing, so the stored options
        // stay as they are.
        init(
            organization = initModel.organization,
            applicationId = initModel.applicationId,
            secret = initModel.secret,
            user = currentUser,
            fromCache = true
        )
    }

    /**
     * A null message fails at once with error_empty_message and launches nothing. The target chat
     * is null, meaning a new chat, when there is no current chat or forceNewChat is true: chat 7
     * with forceNewChat false sends to 7, and with true sends to null. Success is reported by the
     * sender-event collector, not here.
     */
    fun sendMessage(message: String?, forceNewChat: Boolean, callback: Callback<Any>?) {
        callbackRef = WeakReference<Callback<Any>>(callback)

        if (message == null) {
            callbackRef?.get()?.onError("error_empty_message")
            return
        }

        launch {
            try {
                if (repository.getCustomerUser() == null) {
                    // With no customer yet, one is registered first, without a callback, so the
                    // message has a sender.
                    registerDeviceOrUpdate(null, callback = null)
                }

                val chatId: Int? = repository.getCurrentChatId()
                val targetChatId = if (chatId == null || forceNewChat) null else chatId
                messagesSender.sendMessage(targetChatId, message)
            } catch (e: Exception) {
                logger.error("sendMessage", e)

                // Registration and sender failures both reach the caller as the same generic
                // error_message_sending.
                callbackRef?.get()?.onError("error_message_sending")
            }
        }
    }

    /**
     * Broadcasts the first message of a new chat as a MESSAGE_SENDING event and stores the new
     * chat's id and version as the customer state.
     */
    private fun onChatCreated(data: NChatData) {
        val message: NMessage? = data.message
        context.notifyEvent(
            SyneVik.Event.MESSAGE_SENDING,
            null,
            mapOf("data" to message?.toEventData())
        )

        repository.setCustomerState(
            chatId = data.id,
            version = data.version
        )
    }

    /**
     * Logs the chat id and code, but broadcasts only the generic error_message_sending, the same
     * text the send callback receives.
     */
    private fun onMessageError(chatId: Int, messageCode: String) {
        logger.debug(
            "HCLog",
            "onMessageError called. ChatId: $chatId, messageCode: $messageCode"
        )

        context.notifyEvent(
            SyneVik.Event.MESSAGE_SENDING,
            null,
            mapOf("error" to "error_message_sending")
        )
    }

    /**
     * Uses the same event shape as chat creation; the customer state is updated only when a
     * message is present.
     */
    private fun onMessageSent(message: NMessage?) {
        context.notifyEvent(
            SyneVik.Event.MESSAGE_SENDING,
            null,
            mapOf("data" to message?.toEventData())
        )

        message?.let {
            repository.setCustomerState(
                chatId = it.chatId,
                version = it.version
            )
        }
    }

    /**
     * The session is cleared and LOADING is shown synchronously. NonCancellable keeps the server
     * logout and token clearing running even if the scope is cancelled partway through.
     */
    fun logout(clearPushToken: Boolean = true, callback: Callback<Any>? = null) {
        ContextExt.clearSession(context)

        setState(SyneVik.State.LOADING)

        launch(NonCancellable) {
            logoutAsync(clearPushToken, callback)
        }
    }

    /**
     * Failures from the server logout or token clearing go to onError; otherwise onSuccess(null)
     * runs in finally after the ping loop is cancelled. Example: READY, then logout sets LOADING
     * with previousState READY; a failure restores READY from previousState, and a success also
     * ends in READY.
     */
    private suspend fun logoutAsync(clearPushToken: Boolean = true, callback: Callback<Any>? = null) {
        var failed = false
        try {
            repository.logout()
            if (clearPushToken) {
                FirebaseServiceHelper().clearToken()
            }
        } catch (e: Exception) {
            logger.error("logout", e)
            failed = true
            callback?.onError(e.localizedMessage ?: "unknown error")
        } finally {
            pingJob?.cancel()
            pingJob = null
            if (!failed) callback?.onSuccess(null)

            // A failed logout goes back to the state before LOADING.
            setState(if (failed) previousState else SyneVik.State.READY)
        }
    }

    /**
     * Server-initiated logout: runs the normal logout, clearing the push token. Its callback only
     * logs errors, and on success sets READY, which logoutAsync's finally block then broadcasts
     * again.
     */
    private fun onLogout() {
        logger.debug("HCLog", "onLogout called")

        logout(callback = object : Callback<Any> {
            override fun onError(message: String) {
                logger.debug("HCLog", message)
            }

            override fun onSuccess(result: Any?) {
                setState(SyneVik.State.READY)
            }
        })
    }


    /**
     * previousState keeps the prior value for logoutAsync's rollback, and notifyState broadcasts
     * even when newState equals the current state.
     */
    private fun setState(newState: SyneVik.State) {
        previousState = state
        state = newState
        context.notifyState(newState)
    }

    /**
     * Stores the enabled flag, then toggles HIDDEN. Disabling saves the current state and hides;
     * enabling restores the saved state only from HIDDEN. Repeated disables while hidden leave
     * stateBeforeHidden alone, so READY, disabled, disabled, enabled returns to READY.
     */
    private fun onTeamEnabled(settings: SSettings) {
        repository.setChatsEnabled(settings.enabled)

        if (settings.enabled) {
            if (state == SyneVik.State.HIDDEN) setState(stateBeforeHidden)
        } else if (state != SyneVik.State.HIDDEN) {
            stateBeforeHidden = state
            setState(SyneVik.State.HIDDEN)
        }
    }

    /**
     * The count is sent as a string under the UNREAD_CHATS key.
     */
    private fun onUnreadCountChanged(count: SUnreadChatsCount) {
        context.notifyEvent(
            SyneVik.Event.ON_UNREAD_COUNT_CHANGED,
            null,
            mapOf("UNREAD_CHATS" to count.count.toString())
        )
    }

    /**
     * Without a logged-in, unblocked customer it answers 0 synchronously on the caller's thread.
     * Otherwise the count is fetched in a coroutine, and any failure goes to onError.
     */
    fun getUnreadChatsCount(callback: Callback<Any>) {
        if (!repository.isLoggedIn() || isUserBlocked()) {
            logger.warning(
                "HCLog",
                "Can't get unread chats count. User is not created or blocked. Returns 0"
            )
            callback.onSuccess(0)
            return
        }

        launch {
            try {
                callback.onSuccess(repository.getUnreadChatsCount())
            } catch (e: Exception) {
                callback.onError(e.localizedMessage ?: "unknown error")
            }
        }
    }

    private fun onApplicationSettings(settings: SApplicationSettings) {
        repository.applySettings(settings)
    }

    /**
     * Updates that leave the blocked flag unchanged are ignored. Blocking moves to
     * ERROR_BLOCKED_USER from any state.
     */
    private fun onCustomerChanged(changed: SUserChanged) {
        if (!changed.blockedChanged) return

        repository.setCustomerBlocked(changed.isBlocked)

        if (!changed.isBlocked) {
            // Unblocking re-runs initialization only when the state is ERROR_BLOCKED_USER. It uses
            // fromCache, so the socket is not started again.
            if (state == SyneVik.State.ERROR_BLOCKED_USER) {
                launch {
                    runInitialization(
                        user = repository.getCustomerUser(),
                        fromCache = true
                    )
                }
            }
        } else {
            setState(SyneVik.State.ERROR_BLOCKED_USER)
        }
    }

    /**
     * Looks for a running process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val appProcesses: List<ActivityManager.RunningAppProcessInfo> = (context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager).runningAppProcesses
            ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                appProcess.processName == packageName)
                return true
        }

        return false
    }

    /**
     * Routes each send result to its handler and then to the callback of the last sendMessage;
     * other event types are ignored.
     */
    private fun collectSenderEvents() {
        launch {
            messagesSender.sendEvents()
                .collect { event ->
                    when (event) {
                        is MessagesSender.SendEvent.ChatCreated -> {
                            onChatCreated(event.chatData)
                            // A new chat carries the first message: the send is done.
                            callbackRef?.get()?.onSuccess(event.chatData.message?.toEventData())
                        }
                        is MessagesSender.SendEvent.MessageError -> {
                            onMessageError(event.chatId, event.messageCode)
                            callbackRef?.get()?.onError("error_message_sending")
                        }

                        is MessagesSender.SendEvent.MessagesSent -> {
                            onMessageSent(event.message)
                            callbackRef?.get()?.onSuccess(event.message?.toEventData())
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * Dispatches socket events to the handlers above; event types not listed are ignored.
     */
    private fun collectSocketEvents() {
        launch {
            repository.socketRepository.events
                .collect { event ->
                    when (event) {
                        is SocketRepository.SocketEvent.CustomerChanged ->
                            onCustomerChanged(event.userChangedData)

                        is SocketRepository.SocketEvent.ChatsUnreadChanged ->
                            onUnreadCountChanged(event.data)

                        is SocketRepository.SocketEvent.Logout ->
                            onLogout()

                        is SocketRepository.SocketEvent.TeamEnabled ->
                            onTeamEnabled(event.settings)

                        is SocketRepository.SocketEvent.SettingsChanged ->
                            onApplicationSettings(event.message)

                        else -> Unit
                    }
                }
        }
    }

    // Periodically syncs the customer every 30 seconds while the app is in the foreground.
    private fun startPing() {
        // With pings disabled no loop is started, and logoutAsync finds nothing to cancel.
        if (!isPingEnabled())
            return

        // Prevents a second loop when initialization runs again; the job is cleared only by
        // logoutAsync.
        if (pingJob == null) {
            pingJob = launch {
                while (true) {
                    // A failed sync is logged and the loop goes on.
                    try {
                        if (isAppInForeground(context)) {
                            // The sync is skipped while the repository is refreshing or nobody is
                            // logged in, but the full delay still follows.
                            if (!repository.isRefreshing && repository.isLoggedIn()) {
                                repository.syncCustomer()
                            }
                        }
                    } catch (e: Exception) {
                        logger.error("PING", e)
                    }
                    delay(30000L)
                }
            }
        }
    }

    /**
     * A null result from updateUser throws. The blocked check reads the stored customer user after
     * the update and throws user_blocked, which runInitialization maps to ERROR_BLOCKED_USER and
     * other callers pass to their callback. A successful registration clears any error state to
     * READY.
     */
    internal suspend fun registerDeviceOrUpdate(
        user: HCUser? = null,
        updateMode: Boolean = false,
        callback: Callback<Any>? = null
    ) {
        val userData = prepareUserData(user)

        val userResult: HCUser? = repository.updateUser(userData.deviceOut, updateMode)
            ?: throw Exception("Can't update user. User data is null.")

        if (isUserBlocked()) {
            setState(SyneVik.State.ERROR_BLOCKED_USER)
            throw Exception("user_blocked")
        }

        // The registered customer gets its server events (logout, blocked, unread counts).
        repository.reconnectSocket()

        if (state.isError()) {
            setState(SyneVik.State.READY)
        }

        repository.checkCustomerHaveChats()
        callback?.onSuccess(userResult)
    }

    /**
     * With resetSession and an existing userId, the old customer is logged out first, without a
     * callback, before the new user is registered. Registration failures go to callback.onError,
     * and NonCancellable keeps the whole sequence running.
     */
    fun updateUser(
        user: HCUser?,
        resetSession: Boolean,
        clearPushToken: Boolean,
        callback: Callback<Any>?
    ) {
        launch(NonCancellable) {
            try {
                if (resetSession && getUser()?.userId != null) {
                    ContextExt.clearSession(context)
                    setState(SyneVik.State.LOADING)
                    logoutAsync(clearPushToken)
                }

                registerDeviceOrUpdate(user, callback = callback)
            } catch (e: Exception) {
                callback?.onError(e.localizedMessage ?: "unknown error")
            }
        }
    }


    fun saveOptions(options: HCOptions?) {
        launch(NonCancellable) {
            persistOptions(options)
        }
    }

    /**
     * Sends a local in-process broadcast with action HC_BROADCAST and type close.
     */
    fun sendCloseBroadcast() {
        val intent = Intent("HC_BROADCAST")
        intent.putExtra("type", "close")

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun trackEvent(eventName: String, params: Map<String, Any?>?, callback: Callback<Any>?) {
        // When no customer is logged in, the event is dropped without calling the callback.
        if (!repository.isLoggedIn()) return

        launch(NonCancellable) {
            try {
                val status = repository.sendEvent(eventName, params)
                callback?.onSuccess(status)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(e.localizedMessage ?: "Can't track event. Something went wrong.")
            }
        }
    }

    /**
     * Returns null when there is no current chat or no stored domain. Otherwise the domain becomes
     * the subdomain of the web chat address and the chat id its last segment, so domain demo and
     * chat 15 give a URL ending in /v2/chats/15.
     */
    fun getChatUrl(): String? {
        val chatId = repository.getCurrentChatId()
        if (chatId == null) {
            return null
        } else {
            val domain = repository.domainRepository.get()
            return if (domain == null) {
                null
            } else {
                "https://$domain.synevik.com/v2/chats/$chatId"
            }
        }
    }

    fun getCurrentTheme(): HCTheme = repository.getOptions().theme

    fun getUser(): HCUser? = repository.getCustomerUser()

    /**
     * True only when a customer user exists and its blocked flag is true; having no user counts as
     * not blocked.
     */
    fun isUserBlocked(): Boolean {
        return getUser()?.blocked == true
    }

    /**
     * Koin lookups made through KoinComponent in this class resolve against koinInstance().
     */
    override fun getKoin(): Koin = koinInstance()
}
