package com.synevik.library.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.utils.firebase.FirebaseServiceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatServer
import java.time.Duration

/** The SDK's jobs through SyneVik against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class SyneVikTest {
    private lateinit var server: ChatServer
    private lateinit var app: ChatServer.App
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val states = mutableListOf<String>()
    private val events = mutableListOf<Map<*, *>>()

    /** Collects what a call hands back. */
    private class Result : Callback<Any> {
        var done = false
        var value: Any? = null
        var error: String? = null
        override fun onSuccess(result: Any?) { value = result; done = true }
        override fun onError(message: String) { error = message; done = true }
    }

    @Before
    fun setUp() {
        server = ChatServer()
        app = server.addApplication("acme", 7, "s3cret", "Acme help")
        SyneVik.setServerUrl(server.url(), server.socketUrl())
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                intent.getStringExtra("state")?.let { states.add(it) }
                if (intent.getStringExtra("type") == "event") {
                    events.add(mapOf("event" to intent.getStringExtra("event"), "data" to intent.getSerializableExtra("data")))
                }
            }
        }, IntentFilter("HC_BROADCAST"))
    }

    @After
    fun tearDown() {
        stopKoin()
        SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.set(SyneVik, null)
        server.close()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; states $states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun init(user: HCUser? = HCUser(userId = "u-1", name = "Ann"), secret: String = "s3cret"): Result {
        val result = Result()
        SyneVik.init(context, "acme", 7, secret, user, result)
        await("init") { SyneVik.getState() != SyneVik.State.IDLE && SyneVik.getState() != SyneVik.State.LOADING && result.done }
        return result
    }

    @Test
    fun initRegistersTheCustomerAndBecomesReady() {
        val result = init()
        assertNull(result.error)
        assertEquals(listOf("LOADING", "READY"), states.distinct())
        assertEquals("u-1", server.customerByUserId("u-1").name.let { SyneVik.getUser()?.userId })
        assertEquals("Ann", server.customerByUserId("u-1").name)
    }

    @Test
    fun sendMessageCreatesAChatThenSendsIntoIt() {
        init()
        val first = Result()
        SyneVik.sendMessage("Hello", false, first)
        await("first send") { first.done }
        val chat = server.chats.values.single()
        assertEquals("Hello", chat.messages.single()["subject"])
        assertTrue(events.any { it["event"] == "MESSAGE_SENDING" })
        assertEquals("https://acme.synevik.com/v2/chats/${chat.id}", SyneVik.getChatUrl())

        val second = Result()
        SyneVik.sendMessage("Again", false, second)
        await("second send") { second.done }
        assertEquals(listOf("Hello", "Again"), chat.messages.map { it["subject"] })
        assertEquals("Again", (second.value as Map<*, *>)["text"])
    }

    @Test
    fun unreadCountIsPulledAndPushed() {
        init()
        val sent = Result()
        SyneVik.sendMessage("Hi", false, sent)
        await("send") { sent.done }
        val chat = server.chats.values.single()
        server.agentReply(chat, "How can I help?")
        await("pushed count") { events.any { it["event"] == "ON_UNREAD_COUNT_CHANGED" } }
        assertEquals(mapOf("UNREAD_CHATS" to "1"), events.last { it["event"] == "ON_UNREAD_COUNT_CHANGED" }["data"])
        val pulled = Result()
        SyneVik.getUnreadChatsCount(pulled)
        await("pulled count") { pulled.done }
        assertEquals(1, pulled.value)
    }

    @Test
    fun trackEventReachesTheServer() {
        init()
        val tracked = Result()
        SyneVik.trackEvent("opened_help", mapOf("from" to "menu"), tracked)
        await("track") { tracked.done }
        assertEquals("tracked", tracked.value)
        assertEquals(listOf("opened_help {\"from\":\"menu\"}"), server.customerByUserId("u-1").events)
    }

    @Test
    fun logoutClearsTheSessionAndThePushToken() {
        FirebaseServiceHelper(context).saveToken("push-1")
        init()
        assertEquals("push-1", server.customerByUserId("u-1").pushToken)
        val out = Result()
        SyneVik.logout(true, out)
        await("logout") { out.done }
        assertNull(out.error)
        assertNull(FirebaseServiceHelper(context).getToken())
        assertNull(SyneVik.getChatUrl())
        val count = Result()
        SyneVik.getUnreadChatsCount(count)
        assertEquals(0, count.value)
    }

    @Test
    fun serverEventsChangeTheState() {
        init()
        val customer = server.customerByUserId("u-1")
        await("socket") { states.isNotEmpty() }
        Thread.sleep(500)
        server.setChatsEnabled(app, false)
        await("hidden") { SyneVik.getState() == SyneVik.State.HIDDEN }
        server.setChatsEnabled(app, true)
        await("shown") { SyneVik.getState() == SyneVik.State.READY }
        server.setBlocked(customer, true)
        await("blocked") { SyneVik.getState() == SyneVik.State.ERROR_BLOCKED_USER }
        assertTrue(SyneVik.isUserBlocked())
        server.logoutCustomer(customer)
        await("server logout") { SyneVik.getUser() == null && SyneVik.getState() == SyneVik.State.READY }
    }

    @Test
    fun initWithAWrongSecretFails() {
        val result = init(secret = "wrong")
        assertNotNull(result.error)
        assertEquals(SyneVik.State.ERROR_INITIALIZATION, SyneVik.getState())
    }

    @Test
    fun aBlockedUserEndsInErrorBlockedUser() {
        init()
        server.customerByUserId("u-1").blocked = true
        val result = Result()
        SyneVik.updateUser(HCUser(userId = "u-1", name = "Ann B"), false, false, result)
        await("update") { result.done }
        assertEquals("user_blocked", result.error)
        assertEquals(SyneVik.State.ERROR_BLOCKED_USER, SyneVik.getState())
        assertEquals("Ann B", server.customerByUserId("u-1").name)
    }

    @Test
    fun initIsHiddenWhenChatsAreDisabled() {
        app.chatsEnabled = false
        init()
        assertEquals(SyneVik.State.HIDDEN, SyneVik.getState())
    }
}
