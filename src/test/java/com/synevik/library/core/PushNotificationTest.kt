/*
 * Drives the SyneVik SDK's push notifications under Robolectric against a local ChatServer. Each
 * test starts from an SDK that is initialised for one user and has sent one message, so the server
 * holds exactly one chat. push builds push data from an agent reply and passes it to
 * ContextExt.showPushNotification; the shadow notification manager then exposes what was posted,
 * keyed by chat id. The tests cover a notification's content and tap intent, ordered broadcasts
 * with a back stack, suppression while that chat is on screen, and a reply typed into the
 * notification.
 */
package com.synevik.library.core

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.extensions.ContextExt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager
import stubs.server.ChatServer
import java.time.Duration

/** Push data shown as a notification and the reply typed in it, against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private lateinit var server: ChatServer
    private lateinit var chat: ChatServer.Chat
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val shown: ShadowNotificationManager
        get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Polls for up to 30 seconds of wall time. Each round advances the main looper by 20 ms of
     * simulated time and sleeps 20 ms so network threads can progress. On timeout, check throws
     * IllegalStateException naming what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun call(start: (Callback<Any>) -> Unit) {
        var done = false
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        }
        start(callback)
        await("call") { done }
        // Keeps the callback strongly reachable until await returns; without this it could be
        // collected, onSuccess would never run and the wait would time out.
        java.lang.ref.Reference.reachabilityFence(callback)
    }

    @Before
    fun setUp() {
        server = ChatServer()
        server.addApplication("acme", 7, "s3cret", "Acme help")
        SyneVik.setServerUrl(server.url(), server.socketUrl())
        call { SyneVik.init(context, "acme", 7, "s3cret", HCUser(userId = "u-1", name = "Ann"), it) }
        call { SyneVik.sendMessage("Hello", false, it) }
        // single() throws unless the sent message created exactly one chat.
        chat = server.chats.values.single()
    }

    @After
    fun tearDown() {
        stopKoin()
        // Clears the SDK's private viewModel by reflection, so the next setUp's init builds a
        // fresh one rather than reusing this test's.
        SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.set(SyneVik, null)
        server.close()
    }

    /** One broadcast at a time, as the system delivers them. */
    private fun push(chatId: Int = chat.id, avatarUrl: String? = null, colorHex: String? = "#1E6FD9") {
        // The notification text is the subject the server records for the agent reply.
        ContextExt.showPushNotification(context, HCPushDataModel(message = server.agentReply(chat, "Hi Ann")["subject"] as String,
            chatId = chatId, title = "Support", authorType = "agent", avatarUrl = avatarUrl, colorHex = colorHex))
        // Runs the work the call posted to the main thread before the test continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun messages(n: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!.messages.map { "${it.person?.name}: ${it.text}" }

    @Test
    fun pushWithAnAvatarAndNoColourIsShownAsAChatNotification() {
        // The avatar is a packaged drawable and there is no colour, yet the large icon must still
        // be set.
        push(avatarUrl = "android.resource://${context.packageName}/drawable/hc_default_avatar_customer", colorHex = null)
        await("notification") { shown.allNotifications.isNotEmpty() }
        val n = shown.getNotification(chat.id)
        assertEquals(ContextExt.CHANNEL_ID, n.channelId)
        assertNotNull(context.getSystemService(NotificationManager::class.java).getNotificationChannel(ContextExt.CHANNEL_ID))
        assertEquals(listOf("Support: Hi Ann"), messages(n))
        assertNotNull(n.getLargeIcon())
        // Tapping opens SyneVikMainActivity with the chat id under "id".
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(SyneVikMainActivity::class.java.name, tap.component?.className)
        assertEquals(chat.id, tap.getIntExtra("id", -1))
    }

    @Test
    fun notificationsWithABackStackOpenTheirOwnChat() {
        // The receiver gets a back stack of one launcher intent; each broadcast uses CHANNEL_ID as
        // its action and carries the push data under "data".
        val receiver = HcNotificationResultReceiver(listOf(Intent(Intent.ACTION_MAIN)))
        for (id in listOf(chat.id, chat.id + 1)) {
            val data = HCPushDataModel(message = "Hi Ann", chatId = id, title = "Support", authorType = "agent")
            context.sendOrderedBroadcast(Intent(ContextExt.CHANNEL_ID).putExtra("data", data), null, receiver, null, Activity.RESULT_OK, null, null)
            shadowOf(Looper.getMainLooper()).idle()
        }
        await("notifications") { shown.allNotifications.size == 2 }
        // For a back-stacked pending intent, the last saved intent is the one that opens the chat,
        // so it must carry the first chat's id, not the second's.
        assertEquals(chat.id, shadowOf(shown.getNotification(chat.id).contentIntent).savedIntents.last().getIntExtra("id", -1))
    }

    @Test
    fun noNotificationForTheChatOnScreen() {
        val screen = Robolectric.buildActivity(SyneVikMainActivity::class.java,
            SyneVikMainActivity.createIntent(context).putExtra("id", chat.id)).setup()
        push()
        // Waiting for this other chat's notification gives the earlier push time to be handled
        // before the test asserts that it was suppressed.
        push(chatId = chat.id + 1)
        await("other chat's notification") { shown.allNotifications.isNotEmpty() }
        assertNull(shown.getNotification(chat.id))
        // Once the screen is paused the chat is no longer on screen, so the same push now produces
        // a notification.
        screen.pause()
        push()
        await("notification after leaving the chat") { shown.getNotification(chat.id) != null }
    }

    @Test
    fun replyFromTheNotificationReachesTheServerAndMarksItSent() {
        push()
        await("notification") { shown.allNotifications.isNotEmpty() }
        val reply = shown.getNotification(chat.id).actions.single()
        val typed = Intent()
        // Does what the system does when the user types a reply: the text goes into the intent
        // under the action's remote input key.
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, typed,
            Bundle().apply { putCharSequence("HC_EXTRA_TEXT_REPLY", "Where is my order?") })
        reply.actionIntent.send(context, 0, typed)
        // The reply is added to the same notification as a second message.
        await("sent") { messages(shown.getNotification(chat.id)).size == 2 }
        assertEquals("Where is my order?", chat.messages.last()["subject"])
        assertEquals("customer", chat.messages.last()["senderType"])
        // The second entry has the sender name "Message sent" and empty text.
        assertEquals(listOf("Support: Hi Ann", "Message sent: "), messages(shown.getNotification(chat.id)))
    }
}
