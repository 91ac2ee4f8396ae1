/*
 * Keeps one socket.io connection to the messaging service and turns server pushes into typed
 * SocketEvent values on a shared flow. Callers set the secret and user id, call start with the
 * domain and application id, then call initialize to open the socket. On connect the class
 * registers the user, asks the server to subscribe to each channel (names built from domain, user
 * id, application id or chat id), and attaches a handler per channel. Each handler takes the first
 * event argument as text, parses it with Gson and passes the model to emitEvent, which emits on
 * the flow from a coroutine. Read-status message edits are routed through ReadMessagesHandler,
 * which reports back via onMessagesRead; typing notices go out as "message" events.
 */
package com.synevik.library.repository.socket

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.synevik.library.di.getSocketUrl
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.SocketTyping
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.remote.helpers.ReadMessagesHandler
import com.synevik.library.utils.logger.HcLogger
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Implements ReadMessagesHandler.Listener so read-status batches come back through onMessagesRead,
 * and is its own CoroutineScope so socket callback threads, which cannot suspend, can still emit
 * on the flow.
 */
internal class SocketRepository(
    private val gson: Gson,
    private val logger: HcLogger
) : ReadMessagesHandler.Listener, CoroutineScope {

    companion object {
        private const val TAG = "HCSocketRepository"
    }

    /**
     * The values pushed to events; the object cases carry no payload, and each class case wraps
     * the parsed model of one socket message.
     */
    sealed class SocketEvent {

        data object Idle : SocketEvent()

        /**
         * Emitted when the customer logout channel delivers a payload that parses as SUserChanged;
         * the parsed payload itself is dropped.
         */
        data object Logout : SocketEvent()

        class CustomerChanged(
            val userChangedData: SUserChanged
        ) : SocketEvent()

        class TeamEnabled(
            val settings: SSettings
        ) : SocketEvent()

        class TeamOnline(
            val settings: SSettings
        ) : SocketEvent()

        class SettingsChanged(
            val message: SApplicationSettings
        ) : SocketEvent()

        class NewMessage(
            val message: NMessage
        ) : SocketEvent()

        class ChatsUnreadChanged(
            val data: SUnreadChatsCount
        ) : SocketEvent()

        class ChatMessagesUnreadChanged(
            val data: SUnreadMessagesCount
        ) : SocketEvent()

        class TypingMessage(
            val typingItem: NCustomer
        ) : SocketEvent()

        class MessageChanged(
            val changed: MessageSocketEdit
        ) : SocketEvent()

        class MessageDeleted(
            val deleted: MessagesSocketDeleted
        ) : SocketEvent()

        class ChatChanged(
            val changed: SChatChanged
        ) : SocketEvent()

        /**
         * Produced by the chat deleted channel and also by handleEvent("removeChat"), where only
         * the id is filled in.
         */
        class ChatDeleted(
            val deleted: NChatData
        ) : SocketEvent()

        class GotNewChat(
            val new: NChatData
        ) : SocketEvent()

        class AgentOnline(
            val userChangedData: SUserChanged
        ) : SocketEvent()

        /**
         * Not tied to one channel: built in onMessagesRead from what ReadMessagesHandler reports
         * after read-status edits.
         */
        class MessagesRead(
            val chatId: Int,
            val messagesIds: List<Int>
        ) : SocketEvent()
    }

    /**
     * Null before the first connect and again after disconnect; every subscribe helper goes
     * through socket?. and does nothing while it is null.
     */
    private var socket: Socket? = null

    private var secret: String? = null

    /**
     * Set only by start with a non-null value; it is part of every channel name and is passed to
     * getSocketUrl.
     */
    private var domain: String? = null
    /**
     * -1 until start sets it; it is part of the application settings channel name.
     */
    private var applicationId = -1
    /**
     * -1 means not set yet; initialize skips connecting while it is -1 unless forced, and channel
     * names built before setUserId contain -1.
     */
    private var userId = -1

    /**
     * Counts every initialize call since the last disconnect, skipped ones included; isFirstInit
     * is true only when it is exactly 1.
     */
    private var initCount = 0

    /**
     * Becomes true after the first initialize that gets past the skip check, and is cleared only
     * by disconnect.
     */
    private var initialized = false

    /**
     * Each read returns Dispatchers.IO with a new SupervisorJob, so every launch in this class
     * runs on the IO pool under its own job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()

    /**
     * Default MutableSharedFlow: no replay and no buffer, so emit waits until every current
     * collector has taken the event, and an event emitted while nothing collects is lost.
     */
    private val mutableEvents = MutableSharedFlow<SocketEvent>()
    val events = mutableEvents.asSharedFlow()

    /**
     * Passing this during construction is what lets the handler call onMessagesRead later.
     */
    private val readMessagesHandler = ReadMessagesHandler(
        listener = this
    )

    /**
     * The scheme of the socket URL decides secure: a URL starting with "https" gives true, "http"
     * gives false; only the websocket transport is allowed.
     */
    private fun createSocketOptions(): IO.Options {
        return IO.Options().apply {
            secure = getSocketUrl(domain).startsWith("https")
            path = "/service-socket.io"
            transports = arrayOf("websocket")
        }
    }

    private fun connect() {
        // A socket that exists but is not connected is closed and replaced by a new instance.
        if (socket?.connected() == true) {
            return
        }
        // Stops the old instance before the field is pointed at the new one.
        socket?.disconnect()

        socket = IO
            .socket(getSocketUrl(domain), createSocketOptions())
            .apply {
                // On each connect the user is registered first, then the message channels are
                // subscribed, then the organization and customer channels.
                on("connect") { args ->
                    logger.debug(TAG, "messaging connected")
                    emitOnline()
                    subscribeOnMessageEvents()
                    // start() ran before this socket existed, so the organization and customer
                    // channels are subscribed here.
                    if (domain != null) {
                        subscribeForOrganizationEvents()
                        subscribeForOrganizationCustomerEvents()
                    }
                }.on("connect_error") { args ->
                    logger.debug(TAG, "messaging connect error " + args.joinToString())
                }
                // socket.io-client 2.x reports reconnection on the manager, not on the socket.
                io().on(Manager.EVENT_RECONNECT) { args ->
                    connect()
                    // Registration with the server is sent on connect and again from this reconnect
                    // handler.
                    emitOnline()
                    // The reconnect handler subscribes only the message channels again; because
                    // every subscribe block first removes the existing handler for its channel,
                    // repeating them does not stack duplicate handlers.
                    subscribeOnMessageEvents()
                    logger.debug(TAG, "messaging reconnected")
                }
            }.apply {
                // Inside apply this resolves to Socket.connect on the new instance, which starts
                // the handshake; it is not a recursive call to the class's connect.
                connect()
            }
    }

    /**
     * Wraps a channel name as the subscribe payload, e.g. "chat[d][5].added" becomes
     * {"event_id":"chat[d][5].added"}.
     */
    private fun String.buildSubscribeMessage(): JSONObject {
        return JSONObject(hashMapOf("event_id" to this))
    }

    // Takes the first argument of a socket event as text; with a key, keeps the whole object only if it has that key
    private fun Array<out Any?>.toOneString(eventId: String, key: String? = null): String? {
        // An event with no arguments is logged and yields null, so the calling handler emits
        // nothing.
        if (isEmpty()) {
            logger.debug(TAG, "$eventId: can't retrieve message")
            return null
        }

        // Only the first argument is used; for an org.json JSONObject, toString gives its JSON
        // text.
        val message = this[0].toString()
        logger.debug(TAG, "$eventId: $message")

        if (key == null) {
            return message
        }

        // Only the typing subscription passes a key ("user"); a payload without that field yields
        // null and is ignored.
        val jsonObject: JsonObject? = JsonParser.parseString(message).asJsonObject
        return if (jsonObject != null && jsonObject.has(key)) jsonObject.toString() else null
    }

    /**
     * The reified type plus an anonymous TypeToken gives Gson the full type of T at runtime,
     * including generic arguments.
     */
    private inline fun <reified T> String.fromJson(): T? {
        return gson.fromJson<T>(this, object : TypeToken<T>() {}.type)
    }

    /**
     * Both customer channels are keyed by domain and userId; this runs from start and from the
     * connect handler, and does nothing if no socket exists yet.
     */
    private fun subscribeForOrganizationCustomerEvents() {
        socket?.apply {
            // ON CUSTOMER CHANGED
            "customer[$domain][$userId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                // Every channel block below follows this order: drop any handler from an earlier
                // pass, ask the server for the channel, attach one fresh handler, then log, so
                // each channel ends up with one handler.
                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    // A payload that does not parse as SUserChanged produces no event.
                    message?.fromJson<SUserChanged>()?.let { userChanged ->
                        launch {
                            // The outer launch only starts emitEvent, which launches again for the
                            // actual emit.
                            emitEvent(SocketEvent.CustomerChanged(userChanged))
                        }
                    }

                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON CUSTOMER LOGOUT
            "customer[$domain][$userId].logout".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    // The payload only has to parse to a non-null SUserChanged; its content is not
                    // read.
                    message?.fromJson<SUserChanged>()?.let {
                        launch {
                            emitEvent(SocketEvent.Logout)
                        }
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }
        }
    }

    /**
     * The organization channels use domain and applicationId; when start calls this before the
     * socket exists, nothing happens, and the connect handler subscribes them instead.
     */
    private fun subscribeForOrganizationEvents() {
        socket?.apply {
            // ON TEAM_ENABLED
            "organization[$domain].chat_enabled.changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    // The chat-enabled and team-online channels both parse SSettings and differ
                    // only in the event type they emit.
                    message?.fromJson<SSettings>()?.let { enabled ->
                        launch {
                            emitEvent(SocketEvent.TeamEnabled(enabled))
                        }
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON TEAM ONLINE CHANGED
            "organization[$domain].team_online.changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    message?.fromJson<SSettings>()?.let { online ->
                        launch {
                            emitEvent(SocketEvent.TeamOnline(online))
                        }
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON APPLICATION SETTINGS CHANGED
            "application[$domain][android][$applicationId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                // For example, domain "d" and application id 7 give the channel
                // "application[d][android][7].changed".
                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    message?.fromJson<SApplicationSettings>()?.let { settings ->
                        launch {
                            emitEvent(SocketEvent.SettingsChanged(settings))
                        }
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }
        }
    }

    /**
     * Runs on every connect and reconnect; unlike the organization handlers, these call emitEvent
     * directly without an extra launch.
     */
    private fun subscribeOnMessageEvents() {
        socket?.apply {
            // ON MESSAGES UNREAD COUNT CHANGED
            "chat[$domain][$userId].unreadMessagesCount".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    // Per-chat unread message counts; the navCounters channel below carries the
                    // unread chats count.
                    message?.fromJson<SUnreadMessagesCount>()?.let { unreadMessagesCount ->
                        emitEvent(SocketEvent.ChatMessagesUnreadChanged(unreadMessagesCount))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON UNREAD COUNTS CHANGED
            "navCounters[$domain][$userId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    message?.fromJson<SUnreadChatsCount>()?.let { unreadChatsCount ->
                        emitEvent(SocketEvent.ChatsUnreadChanged(unreadChatsCount))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON MESSAGE ADDED
            "message[$domain][$userId].added".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                // Direct and broadcast messages both become NewMessage, so collectors cannot tell
                // which channel they came from.
                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NMessage>()?.let { message ->
                        emitEvent(SocketEvent.NewMessage(message))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON MESSAGE CHANGED
            "message[$domain][$userId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<MessageSocketEdit>()?.let { message ->
                        if (message.isReadStatusChanged()) {
                            readMessagesHandler.processState(
                                sourceChatId = message.chatId,
                                readMessagesIds = message.getIdOfMessagesToBeRead()
                            )
                        } else {
                            emitEvent(SocketEvent.MessageChanged(message))
                        }
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON MESSAGE DELETED
            "message[$domain][$userId].deleted".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<MessagesSocketDeleted>()?.let { deleted ->
                        emitEvent(SocketEvent.MessageDeleted(deleted))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON CHAT ADDED
            "chat[$domain][$userId].added".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NChatData>()?.let { chat ->
                        emitEvent(SocketEvent.GotNewChat(chat))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON CHAT CHANGED
            "chat[$domain][$userId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<SChatChanged>()?.let { chatChanged ->
                        emitEvent(SocketEvent.ChatChanged(chatChanged))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON CHAT DELETED
            "chat[$domain][$userId].deleted".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NChatData>()?.let { deleted ->
                        emitEvent(SocketEvent.ChatDeleted(deleted))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON BROADCAST MESSAGE ADDED
            "broadcastMessage[$domain][$userId].added".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NMessage>()?.let { message ->
                        emitEvent(SocketEvent.NewMessage(message))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON BROADCAST CHAT CHANGED
            "broadcastChat[$domain][$userId].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<SChatChanged>()?.let { chat ->
                        emitEvent(SocketEvent.ChatChanged(chat))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON BROADCAST CHAT ADDED
            "broadcastChat[$domain][$userId].added".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NChatData>()?.let { chat ->
                        emitEvent(SocketEvent.GotNewChat(chat))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON BROADCAST CHAT DELETED (parsed, but no event is emitted)
            "broadcastChat[$domain][$userId].deleted".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                // The payload is parsed and the result is discarded.
                on(eventId) { args ->
                    args.toOneString(eventId)?.fromJson<NChatData>()
                }

                logger.debug(TAG, "subscribed: $eventId")
            }

            // ON AGENT STATE CHANGED
            "agent[$domain].changed".let { eventId ->
                if (hasListeners(eventId)) off(eventId)

                // Keyed only by domain, so every agent change in the organization arrives here.
                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    val message = args.toOneString(eventId)

                    message?.fromJson<SUserChanged>()?.let { online ->
                        emitEvent(SocketEvent.AgentOnline(online))
                    }
                }

                logger.debug(TAG, "subscribed: $eventId")
            }
        }
    }

    /**
     * The per-chat typing channel shares its name with the one notifyTypingUser sends on; only
     * payloads with a "user" field and a non-null customer become TypingMessage events.
     */
    private fun subscribeToTypingEvents(chatId: Int) {
        "typingInsight[$domain][$chatId]".let { eventId ->
            socket?.apply {
                if (hasListeners(eventId)) off(eventId)

                emit("subscribe", eventId.buildSubscribeMessage())

                on(eventId) { args ->
                    args.toOneString(eventId, "user")?.fromJson<SocketTyping>()?.let { typing ->
                        typing.customer.let { customer ->
                            if (customer != null) {
                                emitEvent(SocketEvent.TypingMessage(customer))
                            }
                        }
                    }
                }
                logger.debug(TAG, "subscribed: $eventId")
            }
        }
    }

    /**
     * Sent as a "message" event, not a subscribe; for chat 12 the payload is
     * {"event_id":"typingInsight[d].changed","event_data":{"chat":12}} with d the domain.
     */
    private fun notifyTypingInsight(chatId: Int) {
        "typingInsight[$domain].changed".let { eventId ->
            JSONObject(
                mapOf(
                    "event_id" to eventId,
                    "event_data" to mapOf("chat" to chatId)
                )
            ).also { json ->
                socket?.emit("message", json)
            }
        }
    }

    /**
     * Announces the local user as a typing "customer" on the per-chat channel, along with the
     * current draft text.
     */
    private fun notifyTypingUser(chatId: Int, customerId: Int, name: String?, avatar: String?, messageText: String?) {
        "typingInsight[$domain][$chatId]".let { eventId ->
            mapOf(
                "type" to "customer",
                "id" to customerId,
                "name" to name,
                "avatar" to avatar
            ).let { user ->
                mapOf(
                    "event_id" to eventId,
                    "event_data" to mapOf(
                        "user" to user,
                        "messageText" to messageText
                    )
                ).let { data ->
                    socket?.emit("message", JSONObject(data))
                    logger.debug(TAG, "you are typing: $data")
                }
            }
        }
    }

    /**
     * Removes each listener one by one and then everything left for the channel; only local
     * handlers are removed, and nothing is sent to the server.
     */
    private fun Socket.unsubscribe(eventId: String) {
        if (hasListeners(eventId)) listeners(eventId).forEach { listener ->
            off(eventId, listener)
        }

        off(eventId)
    }

    /**
     * Sent on every connect so the server links this socket to the organization, user id and
     * secret; the values are whatever the fields hold at that moment.
     */
    private fun emitOnline() {
        hashMapOf(
            "organization" to domain,
            "id" to userId,
            "secret" to secret,
            "type" to "users"
        ).let { json ->
            socket?.emit("register", JSONObject(json))

            logger.debug(TAG, "emitOnline")
        }
    }

    /**
     * A null domain returns at once and leaves earlier values in place; otherwise the organization
     * and customer channels are subscribed now if a socket exists, or later by the connect
     * handler.
     */
    fun start(
        domain: String?,
        applicationId: Int
    ) {
        if (domain == null) {
            return
        }

        this.domain = domain
        this.applicationId = applicationId

        subscribeForOrganizationEvents()
        subscribeForOrganizationCustomerEvents()
    }

    /**
     * Logs an error and does nothing when no socket exists; the subscription is not queued for a
     * later connect.
     */
    fun subscribeForTypingEvents(chatId: Int) {
        if (socket == null) {
            logger.error(TAG, "subscribeForTypingEvents: socket is null")
            return
        } else {
            logger.debug(TAG, "subscribeForTypingEvents: $chatId")
            subscribeToTypingEvents(chatId)
        }
    }

    /**
     * Removes only the local handlers for that chat's typing channel.
     */
    fun unsubscribeFromTypingEvents(chatId: Int) {
        if (socket == null) {
            logger.error(TAG, "unsubscribeFromTypingEvents: socket is null")
            return
        } else {
            logger.debug(TAG, "unsubscribeFromTypingEvents: $chatId")
            socket?.apply {
                unsubscribe("typingInsight[$domain][$chatId]")
            }
        }
    }

    /**
     * Logs the counters and connection state, then reports false when there is no socket.
     */
    fun isConnected(): Boolean {
        logger.debug(
            TAG, "init count: $initCount" +
                    "\nisInitialized: $initialized" +
                    "\nmessagingSocket connected: ${socket?.connected()}\n"
        )

        return socket?.connected() ?: false
    }

    /**
     * True only on the first initialize call since construction or the last disconnect.
     */
    fun isFirstInit() = initCount == 1

    /** A socket that exists but is not connected is reconnecting on its own. */
    fun isReconnecting() = socket != null && !isConnected()

    /**
     * Sends the per-chat user notice first, then the organization-level typing insight.
     */
    fun notifyTyping(
        chatId: Int,
        name: String?,
        customerId: Int,
        avatar: String?,
        messageText: String?
    ) {
        notifyTypingUser(chatId, customerId, name, avatar, messageText)
        notifyTypingInsight(chatId)
    }

    fun initialize(force: Boolean = false) {
        // Incremented before the skip check, so skipped calls are counted too.
        initCount++

        if ((initialized && isConnected() || userId == -1) && !force) {
            // Since && binds tighter than ||, the call is skipped when (initialized and connected)
            // or userId is -1, unless force is true; e.g. userId -1 with force false skips, while
            // force true always goes on.
            logger.debug(TAG, "Initializing: skip init. Initializations count: $initCount")
            return
        }

        // If the socket is already connected, connect returns at once and no new socket is made.
        connect()

        logger.debug(TAG, "Initializing: \ndomain: $domain\nuserId: $userId\napplicationId: $applicationId")

        // Called only for its log output; the result is discarded.
        isConnected()

        initialized = true
    }

    /**
     * Only "removeChat" is handled; it emits ChatDeleted with just the id, and any other name does
     * nothing.
     */
    fun handleEvent(eventName: String, chatId: Int) {
        when (eventName) {
            "removeChat" -> {
                SocketEvent.ChatDeleted(NChatData(id = chatId)).let { event ->
                    emitEvent(event)
                }
            }
        }
    }

    /**
     * Clears the socket and the counters so the next initialize counts from 1; domain, user id,
     * application id and secret are kept.
     */
    fun disconnect() {
        socket?.disconnect()
        socket = null

        initCount = 0
        initialized = false
    }

    fun setSecret(secret: String?) {
        this.secret = secret
    }

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    /**
     * Called by ReadMessagesHandler with the chat id and the ids of the messages it treats as
     * read.
     */
    override fun onMessagesRead(chatId: Int, ids: List<Int>) {
        emitEvent(event = SocketEvent.MessagesRead(chatId, ids))
    }

    /**
     * Launches so it can be called from callbacks that cannot suspend; each event gets its own
     * coroutine on the IO pool, so two events sent close together may reach collectors in either
     * order.
     */
    private fun emitEvent(event: SocketEvent) {
        launch {
            logger.debug(TAG, "emitEvent: ${event::class.java.simpleName}")
            mutableEvents.emit(event)
        }
    }
}
