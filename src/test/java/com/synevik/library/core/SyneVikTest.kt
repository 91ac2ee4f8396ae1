/*
 * Exercises SyneVik's public entry points end to end under Robolectric against a local ChatServer
 * holding one application. Every test records SDK state changes and events from the local
 * "HC_BROADCAST" broadcast, and calls report through a Result that is polled until done. restart
 * drops Koin and the SDK's view model while keeping stored data. It runs both before and after
 * each test, so no SDK instance carries over. Where a check needs internals such as the socket,
 * the sync timer or file uploads, tests take the repository, theme controller, upload warden or
 * message sender from Koin.
 */
package com.synevik.library.core

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.WorkManager
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.repository.Repository
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.remote.messages.UploadWarden
import com.synevik.library.repository.remote.messages.UploadWarden.FileDownloadProgressState
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.koinInstance
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.synevik.library.utils.firebase.FirebaseServiceHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import stubs.server.ChatServer
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** The SDK's jobs through SyneVik against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class SyneVikTest {
    private lateinit var server: ChatServer
    private lateinit var app: ChatServer.App
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * State names in the order they were broadcast, duplicates included; tests use distinct()
     * where repeats don't matter.
     */
    private val states = mutableListOf<String>()
    /**
     * Each entry maps "event" to the event name and "data" to its serializable payload.
     */
    private val events = mutableListOf<Map<*, *>>()

    /** Collects what a call hands back. */
    private class Result : Callback<Any> {
        // done is set after value or error, so a test that waits on done reads a filled result.
        var done = false
        var value: Any? = null
        var error: String? = null
        override fun onSuccess(result: Any?) { value = result; done = true }
        override fun onError(message: String) { error = message; done = true }
    }

    @Before
    fun setUp() {
        restart() // another test class of the same sandbox may have left the SDK running
        server = ChatServer()
        app = server.addApplication("acme", 7, "s3cret", "Acme help")
        SyneVik.setServerUrl(server.url(), server.socketUrl())
        // A broadcast without a "state" extra adds nothing to states, and only those of type
        // "event" add to events.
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
        restart()
        server.close()
    }

    /** What a new process starts with: no Koin, no view model; the stored data stays. */
    private fun restart() {
        stopKoin()
        val field = SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }
        (field.get(SyneVik) as? CoroutineScope)?.cancel()
        field.set(SyneVik, null)
    }

    /**
     * Uses the same polling scheme as push tests, but the timeout message lists the states seen so
     * far to show where init or a transition stopped.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; states $states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun init(user: HCUser? = HCUser(userId = "u-1", name = "Ann"), secret: String = "s3cret"): Result {
        val result = Result()
        SyneVik.init(context, "acme", 7, secret, user, result)
        // Waits for both a settled state and the callback, since either can come first; a wrong
        // secret settles in ERROR_INITIALIZATION, which also ends the wait.
        await("init") { SyneVik.getState() != SyneVik.State.IDLE && SyneVik.getState() != SyneVik.State.LOADING && result.done }
        return result
    }

    @Test
    fun initRegistersTheCustomerAndBecomesReady() {
        val result = init()
        assertNull(result.error)
        // distinct() hides repeated broadcasts of the same state, but the order LOADING then READY
        // must still hold.
        assertEquals(listOf("LOADING", "READY"), states.distinct())
        // The let discards the server record's name and yields the SDK's stored user id.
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
        // The chat URL is built from the application name and the new chat's id.
        assertEquals("https://acme.synevik.com/v2/chats/${chat.id}", SyneVik.getChatUrl())

        val second = Result()
        SyneVik.sendMessage("Again", false, second)
        await("second send") { second.done }
        assertEquals(listOf("Hello", "Again"), chat.messages.map { it["subject"] })
        // A successful send's value is a map whose "text" is the text that was sent.
        assertEquals("Again", (second.value as Map<*, *>)["text"])

        server.chats.clear() // the chat is gone: the send fails
        val failed = Result()
        SyneVik.sendMessage("Lost", false, failed)
        await("failed send") { failed.done }
        // With no chats left on the server, the send fails with the string key
        // error_message_sending.
        assertEquals("error_message_sending", failed.error)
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
        // The pushed count arrives as the string "1" in the event data, while the pulled count
        // below is the integer 1.
        assertEquals(mapOf("UNREAD_CHATS" to "1"), events.last { it["event"] == "ON_UNREAD_COUNT_CHANGED" }["data"])
        val pulled = Result()
        SyneVik.getUnreadChatsCount(pulled)
        await("pulled count") { pulled.done }
        assertEquals(1, pulled.value)
    }

    @Test
    fun theSocketRegistersTheCustomerAndKeepsOneConnection() {
        init()
        // The server records a registration as the application name followed by the customer id.
        await("registered") { "acme ${server.customerByUserId("u-1").id}" in server.registered }
        val repository = koinInstance().get<Repository>()
        repository.socketRepository.disconnect()
        repeat(2) { repository.reconnectSocket() } // the second while the first socket is still connecting
        await("connected") { repository.socketRepository.isConnected() }
        // The half-second pause lets a second connection show up if the two reconnects each opened
        // one.
        Thread.sleep(500)
        assertEquals(1, server.connectedSockets())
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
        // The token is stored before init so that registration sends it to the server.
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
        // This is asserted without await, so after logout the callback must fire before
        // getUnreadChatsCount returns.
        assertEquals(0, count.value)
    }

    @Test
    fun serverEventsChangeTheState() {
        init()
        val customer = server.customerByUserId("u-1")
        await("socket") { states.isNotEmpty() }
        // The pause lets the socket connect before the server emits events.
        Thread.sleep(500)
        server.setChatsEnabled(app, false)
        // The same event sent twice must still leave the state HIDDEN.
        server.setChatsEnabled(app, false)
        await("hidden") { SyneVik.getState() == SyneVik.State.HIDDEN }
        server.setChatsEnabled(app, true)
        await("shown") { SyneVik.getState() == SyneVik.State.READY }
        server.setBlocked(customer, true)
        await("blocked") { SyneVik.getState() == SyneVik.State.ERROR_BLOCKED_USER }
        assertTrue(SyneVik.isUserBlocked())
        server.logoutCustomer(customer)
        // A logout from the server clears the user but leaves the SDK READY.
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
        // The customer is blocked on the server record; the update still saves the new name, then
        // fails with user_blocked and moves the state to ERROR_BLOCKED_USER.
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
        // Chats are disabled before init, so init ends HIDDEN instead of READY.
        app.chatsEnabled = false
        init()
        assertEquals(SyneVik.State.HIDDEN, SyneVik.getState())
    }

    @Test
    fun reinitFromCacheResumesTheStoredSessionAfterARestart() {
        SyneVik.reinitFromCache(context)
        assertEquals("nothing stored: nothing to resume", SyneVik.State.IDLE, SyneVik.getState())
        init()
        val customer = server.customerByUserId("u-1")
        val version = customer.version
        restart()
        states.clear()
        SyneVik.reinitFromCache(context)
        await("reinit") { SyneVik.getState() == SyneVik.State.READY }
        assertEquals("u-1", SyneVik.getUser()?.userId)
        // A single customer on the server shows that reinit reused the stored session instead of
        // registering anew.
        assertEquals(1, server.customers.size)
        // The device update raises the customer's version by exactly one.
        await("device updated") { customer.version == version + 1 }
        Thread.sleep(500)
        server.setBlocked(customer, true)
        // Reaching ERROR_BLOCKED_USER from a server event shows that the socket reconnected after
        // the restart.
        await("socket resumed") { SyneVik.getState() == SyneVik.State.ERROR_BLOCKED_USER }
    }

    @Test
    fun theCustomerIsSyncedEvery30SecondsInTheForeground() {
        // Simulated time drives the timer. After the first sync, 29 s brings none and one more
        // second brings the second. The sync at 60 s fails and is logged under PING with an
        // HttpException, and the restored customer gets the third sync at 90 s. The real sleeps
        // let network threads finish before the clock moves.
        val looper = shadowOf(Looper.getMainLooper())
        assertNull(init().error)
        val customer = server.customerByUserId("u-1")
        await("first sync") { customer.syncs.get() == 1 }
        Thread.sleep(300)
        looper.idle()
        looper.idleFor(Duration.ofSeconds(29))
        Thread.sleep(300)
        assertEquals(1, customer.syncs.get())
        looper.idleFor(Duration.ofSeconds(1))
        await("second sync") { customer.syncs.get() == 2 }
        server.customers.remove(customer.id) // an outage: the next sync fails
        Thread.sleep(300)
        looper.idle()
        looper.idleFor(Duration.ofSeconds(30))
        await("failed sync") { ShadowLog.getLogsForTag("PING").any { it.throwable is HttpException } }
        server.customers[customer.id] = customer
        looper.idleFor(Duration.ofSeconds(30))
        await("sync after a failed one") { customer.syncs.get() == 3 }
        // With no running processes reported, the app counts as in the background, so 31 more
        // seconds bring no sync.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        Thread.sleep(300)
        looper.idleFor(Duration.ofSeconds(31))
        Thread.sleep(300)
        assertEquals("no sync in the background", 3, customer.syncs.get())
    }

    @Test
    fun updateUserWithASessionResetRegistersTheNewUser() {
        init()
        val refused = Result()
        SyneVik.updateUser(HCUser(userId = "u-2", name = "Bob"), false, true, refused)
        await("refused") { refused.done }
        // Changing userId without the reset flag is refused with this message.
        assertEquals("Forbidden to update the user_id field. Call logout first", refused.error)
        val result = Result()
        SyneVik.updateUser(HCUser(userId = "u-2", name = "Bob"), true, true, result)
        await("update") { result.done }
        assertNull(result.error)
        assertEquals("u-2", (result.value as HCUser).userId)
        assertEquals("u-2", SyneVik.getUser()?.userId)
        assertEquals("Bob", server.customerByUserId("u-2").name)
        // The new user is registered as a second customer, and the first stays on the server.
        assertEquals(2, server.customers.size)
        assertEquals(SyneVik.State.READY, SyneVik.getState())
    }

    @Test
    fun optionsAndThemeAreSavedAndApplied() {
        init()
        // Sets notification colour RED and custom main colour BLUE through the current theme type.
        SyneVik.saveOptions(HCOptions(theme = HCTheme(HCTheme.Notifications(color = Color.RED)).apply { customMainColor = Color.BLUE }))
        val themes = { koinInstance().get<ThemeController>() }
        await("applied") { themes().customColor() == Color.RED }
        assertEquals(Color.BLUE, themes().getPrimaryColor())
        restart()
        SyneVik.reinitFromCache(context)
        // After restart and reinit, the stored options are already applied before any new
        // saveOptions.
        assertEquals("stored", Color.RED, themes().customColor())
        assertEquals(Color.BLUE, SyneVik.getCurrentTheme().customMainColor)
        SyneVik.saveOptions(HCOptions(themeLegacy = HCOptions.LegacyTheme(primaryColor = Color.GREEN)))
        // A legacy primary colour takes over the notification colour of the stored theme.
        await("legacy theme first") { SyneVik.getCurrentTheme().notifications.color == Color.GREEN }
    }

    @Test
    fun sendCloseBroadcastClosesTheSdkScreen() {
        init()
        val screen = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(context)).setup().get()
        assertFalse(screen.isFinishing)
        SyneVik.sendCloseBroadcast()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen is finishing only once the main looper has run the posted close.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun filesAreUploadedThroughWorkManagerAndSent() {
        // WorkManager is given a default configuration before init so that the uploads below can
        // be queued.
        WorkManager.initialize(context, Configuration.Builder().build())
        init()
        val sent = Result()
        SyneVik.sendMessage("Hi", false, sent)
        await("chat") { sent.done }
        val chat = server.chats.values.single()
        val progress = mutableListOf<FileDownloadProgressState>()
        val sendEvents = mutableListOf<MessagesSender.SendEvent>()
        val warden = koinInstance().get<UploadWarden>()
        val sender = koinInstance().get<MessagesSender>(named("hc_sdk"))
        val scope = MainScope()
        // Both flows are collected from the start so that no progress or send event is missed;
        // scope.cancel at the end stops them.
        scope.launch { warden.progress.collect { progress.add(it) } }
        scope.launch { sender.sendEvents().collect { sendEvents.add(it) } }
        val file = File(context.filesDir, "note.txt").apply { writeText("file body") }
        val path = Uri.fromFile(file).toString()
        scope.launch { sender.sendFile(chat.id, listOf(MessageOutModel.File(SUri(context, path))), "See file") }
        await("file message") { chat.messages.size == 2 }
        val sentFile = (chat.messages[1]["files"] as List<*>).single() as Map<*, *>
        assertEquals("note.txt", sentFile["fileName"])
        // The server's stored bytes are looked up by the last path segment of the file URL and
        // must match what was written.
        assertArrayEquals("file body".toByteArray(), server.file(sentFile["url"].toString().substringAfterLast('/')))
        await("success") { progress.any { it is FileDownloadProgressState.SuccessLoad && it.uriPath == path } }
        assertFalse(warden.isInProgress(path))

        val missing = Uri.fromFile(File(context.filesDir, "gone.txt")).toString()
        scope.launch { sender.sendFile(chat.id, listOf(MessageOutModel.File(SUri(context, missing))), "Lost") }
        await("failure") { sendEvents.any { it is MessagesSender.SendEvent.MessageError } }
        assertTrue(progress.any { it is FileDownloadProgressState.FailedLoad && it.uriPath == missing })
        assertFalse(progress.any { it is FileDownloadProgressState.SuccessLoad && it.uriPath == missing })
        // A missing file reports FailedLoad and a MessageError but posts no message.
        assertEquals(2, chat.messages.size)

        // a cancelled upload ends its send; a named pipe holds the upload open until written
        val pipe = File(context.filesDir, "pipe.txt").also { ProcessBuilder("mkfifo", it.path).start().waitFor() }
        val piped = Uri.fromFile(pipe).toString()
        scope.launch { sender.sendFile(chat.id, listOf(MessageOutModel.File(SUri(context, piped))), "Pipe") }
        await("uploading") { warden.isInProgress(piped) }
        // Cancelling must produce a second MessageError and a FailedLoad marked as retryable.
        warden.cancelUpload(piped)
        await("send ended") { sendEvents.count { it is MessagesSender.SendEvent.MessageError } == 2 }
        assertTrue(progress.any { it is FileDownloadProgressState.FailedLoad && it.uriPath == piped && it.canRetry })
        thread(isDaemon = true) { pipe.writeText("x") } // lets a worker that opened the pipe end
        scope.cancel()
    }

    @Test
    fun knowledgeBaseDataAndTheLocalHistory() {
        server.addKbCategory(1, "Basics", "", true)
        server.addKbSection(1, 1, "Deutsch")
        val article = server.addKbArticle(1, 0, "Getting started", "First steps", "<p>Hello</p>", "en")
        server.addKbArticle(1, 1, "Erste Schritte", "", "<p>Hallo</p>", "de")
        init()
        val repository = koinInstance().get<Repository>()
        runBlocking {
            // An English and a German article make the config list both languages, in that order.
            assertEquals(listOf("en", "de"), repository.getKnowledgeBaseConfig().languages.map { it.code })
            assertEquals("Basics", repository.getKbCategories().single().title)
            assertEquals("Getting started", repository.getKbCategory(1).articles.single().title)
            assertEquals("First steps", repository.getKbArticlePreview(article).description)
            assertEquals(1, repository.searchKb("started").size)
            assertNull(repository.getKbArticle(article).userRating)
            // Rating the same article twice succeeds both times, and the stored rating becomes the
            // later one.
            assertTrue(repository.rateArticle(article, 5, true))
            assertTrue(repository.rateArticle(article, 4, true))
            assertFalse("no such article", repository.rateArticle(99, 4, true))
            assertEquals(4, repository.getKbArticle(article).userRating)
            repository.updateArticleViewers(article, true)
            // Two view updates for the same article lead to a single "views" entry in the log.
            repository.updateArticleViewers(article, true)
            repository.setArticleFlag(article, true)
            // Signing in to the knowledge base adds nothing to the log.
            repository.signInKb("kb-secret")
        }
        val log = server.kbLog
        // Only the preview, the two accepted ratings, one view update and the flag reach the log;
        // article fetches and the failed rating for article 99 add nothing.
        assertEquals(listOf("preview", "ratings", "ratings", "views", "flag"), log.map { it.substringBefore(' ') })
        // The first rating has no earlier one, marked by previousRatingId -1; the second must
        // carry some other value.
        assertTrue(log[1], log[1].contains("\"previousRatingId\":-1"))
        assertFalse(log[2], log[2].contains("\"previousRatingId\":-1"))
    }
}
