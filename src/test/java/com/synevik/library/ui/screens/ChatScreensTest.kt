/*
 * Drives the SDK's chat screen end to end under Robolectric. Each test points the SDK at a fresh
 * local ChatServer and initialises it. It seeds a chat through the SDK or the server, opens
 * SyneVikMainActivity, then acts on views and polls either the server's records or the adapter's
 * messages until they change. Polling goes through await and idle, which advance the paused main
 * looper and also sleep the real thread, so both UI tasks and background network work run.
 * tearDown resets process-wide state (Koin, the SDK singleton's view model, WorkManager, the file
 * provider's cache) so every test starts from the same point.
 */
package com.synevik.library.ui.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.app.NotificationManager
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.utils.extensions.ContextExt
import android.net.Uri
import androidx.work.WorkManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.models.messages.HCPosition
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.screens.chat.HcChatFragment
import com.synevik.library.ui.screens.chat.adapters.MessagesAdapter
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.time.Duration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.messages.HcMessageView
import com.synevik.library.ui.screens.chat.HcChatViewModel
import androidx.appcompat.app.AlertDialog
import com.gapps.library.ui.bottom_menu.BottomVideoController
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.cancel_popup.HcPopupView
import com.synevik.library.utils.views.messages.HcFilePartView
import com.synevik.library.utils.views.messages.HcImagePartView
import com.synevik.library.utils.views.messages.HcVideoPartView
import org.robolectric.shadows.ShadowDialog

/** The chat screens through SyneVikMainActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    /**
     * A new server per test, created in setUp and closed in tearDown, so chats, typing records and
     * files never carry over between tests.
     */
    private lateinit var server: ChatServer
    /**
     * The application registered in setUp; tests change its pre-chat fields or show mode before
     * init so the SDK reads them when it initialises.
     */
    private lateinit var app: ChatServer.App
    /**
     * A getter, so every read returns the current application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Extra text for await's timeout message; it is empty until open replaces it with the open
     * activity's message texts.
     */
    private var dump: () -> String = { "" }

    @Before
    fun setUp() {
        server = ChatServer()
        // The name, id and key given here must match what init passes to SyneVik.init, or the SDK
        // cannot register.
        app = server.addApplication("acme", 7, "s3cret", "Acme help")
        // The agent's id 4 is the one theToolbarShowsTheAgentAndTheirTyping passes to agentTyping.
        server.addAgent(app, 4, "Bob Stone", true)
        // Must run before init so the SDK sends HTTP calls and opens its socket on this server.
        SyneVik.setServerUrl(server.url(), server.socketUrl())
    }

    @After
    fun tearDown() {
        // Koin keeps one global context per process and startKoin refuses a second one, so it is
        // stopped for the next test's init.
        stopKoin()
        // Clears the SDK singleton's private viewModel by reflection, so the next test's init does
        // not reuse this test's state.
        SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.set(SyneVik, null)
        server.close()
        // Resetting here and again at the start of an uploading test keeps a WorkManager bound to
        // an earlier application from being reused.
        resetWorkManager()
        idle(100) // a menu closed by the test's last click tells it is gone
        // the file provider keeps the first test's cache root
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** WorkManager is one per process; each test that uploads starts it on its own application. */
    private fun resetWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        // Clears both static instances; WorkManager.initialize throws when an instance already
        // exists.
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    /**
     * Polls condition until it is true. Between checks it runs idle(20). After 30 seconds it fails
     * with the name and the current dump.
     */
    private fun await(what: String, condition: () -> Boolean) {
        // The deadline uses wall-clock time because idle really sleeps, so looper time alone would
        // not measure the wait.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            // check throws IllegalStateException, so a stuck test fails with the screen's message
            // texts in its message.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${dump()}" }
            idle(20)
        }
    }

    private fun idle(ms: Long) {
        // Advances the paused main looper's clock by ms and runs the tasks due by then. The sleep
        // on the next line lets background threads make progress; neither step does the other's
        // job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms)
    }

    /**
     * Turns an SDK callback into a blocking return. The result is the success value, or the error
     * message string. Both end the wait, so a caller cannot tell an error from a string result by
     * type alone.
     */
    private fun call(start: (Callback<Any>) -> Unit): Any? {
        var done = false
        var value: Any? = null
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { value = result; done = true }
            override fun onError(message: String) { value = message; done = true }
        }
        // start must hand the callback to the SDK; if it never fires, await times out after 30
        // seconds.
        start(callback)
        await("call") { done }
        // Keeps the weakly held callback strongly reachable until after the wait, so garbage
        // collection cannot drop it before the SDK answers.
        java.lang.ref.Reference.reachabilityFence(callback)
        return value
    }

    /**
     * Passing null makes the customer anonymous, as the pre-chat form test needs.
     */
    private fun init(user: HCUser? = HCUser(userId = "u-1", name = "Ann")) =
        call { SyneVik.init(context, "acme", 7, "s3cret", user, it) }

    /** A chat of the customer with [count] agent messages, started without the UI. */
    private fun chatWith(count: Int): ChatServer.Chat {
        // The customer's "Hello" creates the chat on the server, so a history holds count + 1
        // messages; for example, chatWith(1) gives 2.
        call { SyneVik.sendMessage("Hello", false, it) }
        // single() throws unless exactly one chat exists, so this relies on a fresh server and one
        // send.
        val chat = server.chats.values.single()
        // Replies are numbered from 1: count 30 gives Answer 1 to Answer 30, Answer 30 being the
        // newest.
        repeat(count) { server.agentReply(chat, "Answer ${it + 1}") }
        return chat
    }

    /**
     * Kept so attachesAFileThroughThePicker can recreate the same activity.
     */
    private var controller: org.robolectric.android.controller.ActivityController<SyneVikMainActivity>? = null

    private fun open(intent: Intent = SyneVikMainActivity.createIntent(context)): SyneVikMainActivity {
        // setup() takes the activity through create, start and resume; the controller is stored
        // before the activity is returned.
        val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().also { controller = it }.get()
        dump = { activity.texts().toString() }
        // Gives the chat fragment time to start loading before the caller polls.
        idle(300)
        return activity
    }

    /**
     * The cast throws if another fragment, not the chat, sits in the main container.
     */
    private val SyneVikMainActivity.chat get() = supportFragmentManager.findFragmentById(R.id.hc_main_container) as HcChatFragment
    private val SyneVikMainActivity.list get() = findViewById<RecyclerView>(R.id.messages_list)
    private val SyneVikMainActivity.adapter get() = list.adapter as MessagesAdapter
    /**
     * One string per message, in adapter order, which is newest first. Text parts give their
     * content and other parts their class's simple name, joined with ", ". A message with no parts
     * falls back to plainText, or an empty string.
     */
    private fun SyneVikMainActivity.texts() = adapter.getMessages().map { m ->
        m.parts.joinToString { (it as? MessagePart.Text)?.content() ?: it.javaClass.simpleName }.ifEmpty { m.plainText.orEmpty() }
    }

    /**
     * Sets the input, then clicks send. The idle after each step lets the input's listeners and
     * the send's work run.
     */
    private fun SyneVikMainActivity.send(text: String) {
        findViewById<EditText>(R.id.hc_input_text).setText(text)
        idle(50)
        findViewById<View>(R.id.hc_input_send).performClick()
        idle(50)
    }

    @Test
    fun opensTheLastChatWithItsHistoryAndOlderPages() {
        init()
        val chat = chatWith(30)
        val activity = open()
        // The first page holds at least 20 of the 31 messages, so at least the oldest one still
        // needs an older page.
        await("first page") { activity.adapter.getMessages().size >= 20 }
        // The adapter lists newest first, so Answer 30 leads.
        assertEquals("Answer 30", activity.texts().first())
        // scrolled to the oldest message shown (the agent's answers may also come through the socket)
        await("older page") {
            // Each poll scrolls to the last position (the oldest message shown), then nudges back
            // by 10 pixels so the list's scroll handling runs again. It stops at 31 messages: 30
            // answers plus Hello.
            activity.list.scrollToPosition(activity.adapter.itemCount - 1)
            activity.list.scrollBy(0, -10)
            activity.adapter.getMessages().size == 31
        }
        idle(300)
        // The oldest message is the customer's first one, from chatWith.
        assertEquals("Hello", activity.texts().last())
        // from a notification: the intent names the chat
        val fromPush = open(SyneVikMainActivity.createIntent(context).putExtra("id", chat.id))
        await("history") { fromPush.adapter.getMessages().isNotEmpty() }
    }

    @Test
    fun sendsATextAndShowsTheAgentsReply() {
        init()
        val chat = chatWith(0)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 1 }
        // Whitespace-only text is not sent: the server still has only the first message after the
        // wait.
        activity.send("   ")
        idle(300)
        assertEquals(1, chat.messages.size)
        activity.send("Where is my order?")
        await("sent") { chat.messages.size == 2 }
        // The server keeps a message's text under "subject".
        assertEquals("Where is my order?", chat.messages[1]["subject"])
        server.agentReply(chat, "Shipped today, see https://acme.test/track")
        await("reply") { activity.texts().any { it.startsWith("Shipped today") } }
        server.agentReply(chat, "Anything else?")
        // The second reply moves to position 0, the newest.
        await("second reply") { activity.texts().first() == "Anything else?" }
        idle(300)
        // a run of two agent messages is grouped: the author's name over the first, the time in each bubble
        val (newest, older) = activity.adapter.getMessages()
        assertEquals(listOf(HCPosition.FIRST, HCPosition.LAST), listOf(older.position, newest.position))
        // Rows for positions 0 and 1; the !! requires both to be laid out on screen.
        val rows = (0..1).map { activity.list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The author line is hidden on the newest row (LAST in the run) and shown on the older one
        // (FIRST).
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.hc_author).visibility })
        // The bubble's time is the message timestamp as HH:mm in the default time zone.
        assertEquals(SimpleDateFormat("HH:mm").format(Date(newest.timestamp)), rows[0].findViewById<TextView>(R.id.hc_time).text.toString())
    }

    @Test
    fun aMessageTheServerMarksReadShowsTwoTicks() {
        init()
        val chat = chatWith(0)
        // The flag is set on the server's record before open, so the history arrives already read.
        chat.messages[0]["isReadFlag"] = true
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 1 }
        idle(300)
        val status = activity.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.hc_status) as android.widget.ImageView
        // createdFromResId tells which drawable resource the status icon was built from.
        assertEquals(R.drawable.hc_ic_status_read, shadowOf(status.drawable).createdFromResId)
    }

    /**
     * Reaches the fragment's view model through its private getViewModel accessor by reflection.
     */
    private val HcChatFragment.vm get() =
        HcChatFragment::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(this) as HcChatViewModel

    @Test
    fun opensWithSharedText() {
        init()
        val chat = chatWith(0)
        // The screen sends the media_text extra itself, with no typing or click by the test.
        val shared = open(SyneVikMainActivity.createIntent(context).putExtra("media_text", "Shared from the gallery"))
        await("shared text sent") { chat.messages.any { it["subject"] == "Shared from the gallery" } }
        shared.finish()
    }

    @Test
    fun endsTheChat() {
        init()
        val chat = chatWith(1)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 2 }
        // Ends the chat through the view model, not through the UI.
        activity.chat.vm.endChat()
        await("closed") { chat.status == 5 }
        // Once the chat has ended, the input area is hidden.
        await("input hidden") { activity.findViewById<View>(R.id.input_view).visibility == View.GONE }
    }

    @Test
    fun aFailedUploadRemovesItsBubble() {
        init()
        chatWith(2)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 3 }
        idle(500)
        // Position 0 is the newest bubble, Answer 2.
        val bubble = activity.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<HcMessageView>(R.id.hc_message)
        // Calls the bubble's remove callback directly; textListener must be set or the !! throws.
        bubble.textListener!!.onRemoveRequested(false)
        await("removed") { activity.adapter.getMessages().size == 2 }
        // Only the removed bubble goes: Answer 1 and Hello stay, newest first.
        assertEquals(listOf("Answer 1", "Hello"), activity.texts())
    }

    @Test
    fun theHiddenCodeOfTheAppIdShowsTheTypingIndicator() {
        init()
        chatWith(1)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 2 }
        val input = activity.findViewById<EditText>(R.id.hc_input_text)
        val info = activity.findViewById<TextView>(R.id.info_text)
        "98".forEach { input.append(it.toString()) }
        idle(300)
        // The value may be null or false; either counts as not shown.
        assertTrue(activity.chat.vm.typingIndicatorEvent.value != true)
        input.setText("")
        "9997".forEach { input.append(it.toString()) }
        idle(300)
        assertEquals(true, activity.chat.vm.typingIndicatorEvent.value)
        // The info text itself is the failure message if it is empty.
        assertTrue(info.text.toString(), info.text.isNotEmpty())
    }

    /**
     * Depth-first, pre-order search. It returns this view if it is of type and passes where,
     * otherwise the first match among the children in order, or null. A ViewGroup of the type that
     * fails where is still searched inside.
     */
    private fun <T : View> View.find(type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
        type.isInstance(this) && where(type.cast(this)) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type, where) }
        else -> null
    }

    /**
     * Builds a touch event with down time 0 and the current uptime, then dispatches it to view.
     * The coordinates are relative to that view.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun ratesTheClosedChatWhenTheAgentAsks() {
        init()
        val chat = chatWith(1)
        // The rating request is on the server before the screen opens, so it arrives with the
        // history.
        server.requestRating(chat, 3)
        val activity = open()
        val box = activity.findViewById<ViewGroup>(R.id.custom_chat_additional_container)
        await("rating offered") { box.visibility == View.VISIBLE }
        idle(300)
        assertEquals(2, activity.adapter.getMessages().size) // the request itself is not listed
        // The rating row is the group of three children whose first child is tagged "child_tag";
        // the !! fails if the offer lacks it.
        val row = box.find(ViewGroup::class.java) { it.childCount == 3 && it.getChildAt(0).tag == "child_tag" }!!
        val high = row.getChildAt(2)
        // Down and up land 5 pixels inside the third child's corner. Its left and top are relative
        // to the row, matching the row-relative coordinates of the events.
        touch(row, MotionEvent.ACTION_DOWN, high.left + 5f, high.top + 5f)
        touch(row, MotionEvent.ACTION_UP, high.left + 5f, high.top + 5f)
        // Touching the third of three options records rating 3 on the server.
        await("rated") { chat.rating == 3 }
        await("request hidden") { box.visibility == View.GONE }
    }

    /**
     * The view of the chat fragment's child fragment with this tag, or null while that form is not
     * shown.
     */
    private fun SyneVikMainActivity.form(tag: String) = chat.childFragmentManager.findFragmentByTag(tag)?.view

    @Test
    fun thePreChatFormAsksWhoTheCustomerIsThenTheWaitingFormShows() {
        // Two required fields, name then email; the form lays them out in this order, as children
        // 0 and 1.
        app.preChat.add(mapOf("isEnabled" to true, "fieldName" to "name", "label" to "Your name", "type" to "text", "isRequired" to true))
        app.preChat.add(mapOf("isEnabled" to true, "fieldName" to "email", "label" to "E-mail", "type" to "email", "isRequired" to true))
        // Without a user the SDK knows no customer details, so the first send asks for them.
        init(user = null)
        val activity = open()
        activity.send("Hello there")
        await("pre-chat form") { activity.form("HCPreChatFragment") != null }
        val form = activity.form("HCPreChatFragment")!!
        val fields = form.findViewById<ViewGroup>(R.id.hc_pre_chat_fields)
        val (name, email) = (fields.getChildAt(0) as EditText) to (fields.getChildAt(1) as EditText)
        form.findViewById<View>(R.id.hc_pre_chat_submit).performClick()
        // An empty required field gets its error at once on submit.
        assertEquals("Required", name.error?.toString())
        idle(300)
        // After waiting, still no chat: an invalid form sends nothing.
        assertTrue(server.chats.isEmpty())
        name.setText("Ann Lee")
        email.setText("ann@acme.test")
        form.findViewById<View>(R.id.hc_pre_chat_submit).performClick()
        // Locks each chat's messages because the server's threads add to them.
        await("sent") { server.chats.values.any { c -> synchronized(c.messages) { c.messages.any { it["subject"] == "Hello there" } } } }
        val customer = server.chats.values.single().customer
        assertEquals("Ann Lee" to "ann@acme.test", customer.name to customer.email)
        // After a valid submit, the screen switches to the waiting form.
        await("waiting form") { activity.form("HCWelcomeFormFragment") != null }
    }

    @Test
    fun theChosenDepartmentGoesWithTheFirstMessage() {
        app.preChat.add(mapOf("isEnabled" to true, "fieldName" to "department", "label" to "Department", "type" to "department", "isRequired" to false))
        app.preChatShowMode = 1 // the pre-chat form is required: it offers the pre-chat departments
        // Support (id 1) and Sales (id 2) get opposite flag pairs; the assertions below show only
        // Support is offered.
        server.addDepartment(app, 1, "Support", false, true)
        server.addDepartment(app, 2, "Sales", true, false)
        init()
        val activity = open()
        await("departments") { activity.form("HCPreChatFragment")?.find(android.widget.Button::class.java) { it.text == "Support" } != null }
        assertEquals(null, activity.form("HCPreChatFragment")!!.find(android.widget.Button::class.java) { it.text == "Sales" })
        activity.form("HCPreChatFragment")!!.find(android.widget.Button::class.java) { it.text == "Support" }!!.performClick()
        idle(100)
        activity.send("I need support")
        await("chat created") { server.chats.isNotEmpty() }
        val chat = server.chats.values.single()
        // The chosen Support button sent department id 1 along with the first message.
        assertEquals(1, chat.department)
        assertEquals("I need support", chat.messages[0]["subject"])
    }

    @Test
    fun typingIsToldAndTheDraftComesBack() {
        init()
        chatWith(1)
        val first = open()
        await("history") { first.adapter.getMessages().size == 2 }
        val input = first.findViewById<EditText>(R.id.hc_input_text)
        "Half a".forEach { input.append(it.toString()) }
        // Locked because the server's threads write the typing records.
        await("typing told") { synchronized(server.typing) { server.typing.isNotEmpty() } }
        idle(2500) // the draft is kept when typing stops
        // Closing and reopening must bring the kept draft back into the input.
        first.finish()
        idle(300)
        val again = open()
        await("draft shown") { again.findViewById<EditText>(R.id.hc_input_text).text.toString() == "Half a" }
    }

    @Test
    fun theToolbarShowsTheAgentAndTheirTyping() {
        init()
        val chat = chatWith(1)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 2 }
        val info = activity.findViewById<TextView>(R.id.info_text)
        await("agent named") { info.text.contains("Bob") }
        // The toolbar line before typing, kept to tell the typing state apart and to check it
        // comes back.
        val agents = info.text.toString()
        server.agentTyping(chat, 4, "Bob Stone")
        // While the agent types, the line changes but still names the agent.
        await("typing shown") { info.text.toString() != agents && info.text.contains("Bob") }
        println("toolbar while typing -> ${info.text}")
        await("agents' line back") { info.text.toString() == agents }
    }

    @Test
    fun answersTheChatBotsQuestion() {
        init()
        val chat = chatWith(0)
        // A bot question with two answer variants, sent before the screen opens.
        server.botQuestion(chat, "Which order?", "4711", "4712")
        val activity = open()
        val box = activity.findViewById<ViewGroup>(R.id.hc_under_keyboard_additional_widgets_container)
        // the variants fold away when the input takes focus, which may come before or after them
        await("variants") { box.childCount == 2 }
        // The variants appear in the given order, one child each, so child 1 is the second
        // variant.
        assertEquals("4712", (box.getChildAt(1) as TextView).text.toString())
        box.getChildAt(1).performClick()
        await("answer sent") { synchronized(server.typing) { server.botAnswers.any { it.contains("4712") } } }
    }

    @Test
    fun attachesAFileThroughThePicker() {
        resetWorkManager()
        // A default configuration bound to this test's application; the upload runs through
        // WorkManager.
        WorkManager.initialize(context, androidx.work.Configuration.Builder().build())
        // Granted before the picker is used, since it checks permissions.
        grantDeclaredPermissions()
        init()
        val chat = chatWith(0)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 1 }
        activity.findViewById<View>(R.id.hc_input_attach).performClick()
        idle(400)
        // The attach button opens the picker sheet as a child of the chat fragment.
        val sheet = activity.chat.childFragmentManager.findFragmentByTag("PhotoVideoPickerSheet")!!
        val menu = sheet.requireView().findViewById<RecyclerView>(R.id.menu_list)
        idle(100)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the file picker
        // A real file, so the upload reads real bytes through a file uri.
        val file = File(context.filesDir, "order.pdf").apply { writeText("%PDF order 4711") }
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Delivers the picked file to the started picker request, as the file picker would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await("file sent") { synchronized(chat.messages) { chat.messages.size == 2 && chat.messages[1]["files"] != null } }
        val sent = (chat.messages[1]["files"] as List<*>).single() as Map<*, *>
        assertEquals("order.pdf", sent["fileName"])
        // The server keeps the upload under the last path segment of its url; the bytes must match
        // what was written.
        assertEquals("%PDF order 4711", String(server.file(sent["url"].toString().substringAfterLast('/'))))
        await("file bubble") { activity.adapter.getMessages().any { m -> m.parts.any { it is MessagePart.File } } }
        // a camera photo still arrives when the screen is recreated (rotated) while the camera is open
        idle(500)
        activity.findViewById<View>(R.id.hc_input_attach).performClick()
        idle(400)
        val picker = activity.chat.childFragmentManager.findFragmentByTag("PhotoVideoPickerSheet")!!
        // Position 0 of the media list starts the camera.
        picker.requireView().findViewById<RecyclerView>(R.id.media_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The screen created exactly one output file in cacheDir/camera before starting the
        // camera. The test writes the photo into it, as a camera app would.
        File(context.cacheDir, "camera").listFiles()!!.single().writeText("photo 4711")
        // Destroys and rebuilds the activity through the same controller, as a rotation does.
        val recreated = controller!!.recreate().get()
        dump = { recreated.texts().toString() }
        // The camera's result goes to the new instance under the old request code. Data is null
        // because the photo is already in the file.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        await("photo sent") { synchronized(chat.messages) { chat.messages.size == 3 && chat.messages[2]["files"] != null } }
    }

    @Test
    fun theBrandingLabelLinksOutAndCloseLeavesTheScreen() {
        init()
        chatWith(1)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 2 }
        val branding = activity.findViewById<View>(R.id.branding)
        assertEquals(View.VISIBLE, branding.visibility)
        branding.alpha = 1f
        branding.performClick()
        // The link may be started from the activity or from the application context, so both are
        // checked.
        val link = shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        activity.findViewById<View>(R.id.action_close).performClick()
        idle(100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksInAMessageOpenAndALongPressCopiesIt() {
        init()
        val chat = chatWith(0)
        // One message holding a phone number, an e-mail address and a web link, each to become a
        // clickable span.
        val text = "Call +1 650 555 0100, write to help@acme.test or see https://acme.test/track"
        server.agentReply(chat, text)
        val activity = open()
        await("reply") { activity.texts().firstOrNull() == text }
        idle(300)
        val view = activity.list.findViewHolderForAdapterPosition(0)!!.itemView
            .find(TextView::class.java) { it.text.toString() == text }!!
        val spans = (view.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java) }
        // Clicks each span in text order and records the action and data of the intent it starts.
        val started = spans.map { span ->
            span.onClick(view)
            (shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity).let { "${it.action} ${it.data}" }
        }
        // The phone number is dialled with its spaces removed; the address opens a send-to, and
        // the web link a view.
        assertEquals(listOf("${Intent.ACTION_DIAL} tel:+16505550100", "${Intent.ACTION_SENDTO} mailto:help@acme.test",
            "${Intent.ACTION_VIEW} https://acme.test/track"), started)
        view.performLongClick()
        idle(100)
        // A long press opens a dialog whose list holds the message menu.
        val menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.hc_menu_list)
        idle(100)
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // copy
        val clip = (context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        assertEquals(text, clip.getItemAt(0).text.toString())
    }

    /**
     * Takes the next started intent from the activity, else from the application; each call
     * consumes the one it returns.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity

    private fun awaitStarted(activity: Activity): Intent {
        var intent: Intent? = null
        // Polls until some activity was started and keeps that intent.
        await("an activity started") { started(activity)?.also { intent = it } != null }
        return intent!!
    }

    /** The user grants what the manifest declares: the picker and downloads go on only if that covers what they check. */
    private fun grantDeclaredPermissions() = shadowOf(context).grantPermissions(
        *context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

    /** The chat open on an agent's file, once a message of the given kind shows it. */
    private fun openOnAgentFile(name: String, format: String, content: String, shown: (MessageModel) -> Boolean): Pair<ChatServer.Chat, SyneVikMainActivity> {
        init()
        val chat = chatWith(0)
        // The agent's file reaches the chat before the screen opens.
        server.agentFile(chat, name, format, content.toByteArray())
        val activity = open()
        await(name) { activity.adapter.getMessages().any(shown) }
        idle(300)
        return chat to activity
    }

    /** The chat open on an agent's picture. */
    private fun openOnAgentPicture() = openOnAgentFile("map.png", "png", "picture 4711") { it.types.isImageType }

    /**
     * The row view of the first matching message. With no match the index is -1, no view holder is
     * found and the !! throws.
     */
    private fun SyneVikMainActivity.row(where: (MessageModel) -> Boolean) =
        list.findViewHolderForAdapterPosition(adapter.getMessages().indexOfFirst(where))!!.itemView

    /**
     * Long-presses view and returns the list of the newest dialog, after letting it lay out.
     */
    private fun SyneVikMainActivity.menu(view: View): RecyclerView {
        view.performLongClick()
        idle(100)
        return ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.hc_menu_list).also { idle(100) }
    }

    /**
     * Menu titles in adapter order; every item must be laid out for the !! to hold.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.hc_menu_title).text.toString()
    }

    /** The downloaded file behind a content uri of the file provider (the cache root "hc_cache"). */
    private fun read(uri: Uri) = File(context.cacheDir, uri.path!!.removePrefix("/hc_cache/")).readText()

    @Test
    fun theMenuOfAPicturePreviewsAndSharesItAndAFilesMenuDownloadsIt() {
        val (chat, activity) = openOnAgentPicture()
        val picture = activity.row { it.types.isImageType }.find(HcImagePartView::class.java)!!
        var menu = activity.menu(picture)
        assertEquals(listOf("Copy", "Preview", "Share"), menu.titles())
        // Index 1 of a picture's menu is Preview.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(100)
        assertEquals(HCImagePreviewerActivity::class.java.name, started(activity)!!.component!!.className)
        menu = activity.menu(picture)
        // Index 2 is Share.
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        val send = awaitStarted(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared stream is the downloaded picture in the cache, with the agent's bytes.
        assertEquals("picture 4711", read(send.getParcelableExtra(Intent.EXTRA_STREAM)!!))
        server.agentFile(chat, "order.pdf", "pdf", "%PDF order 4711".toByteArray())
        await("file") { activity.adapter.getMessages().any { it.types.isFileType } }
        idle(300)
        menu = activity.menu(activity.row { it.types.isFileType }.findViewById(R.id.hc_bubble)) // the bubble
        assertEquals(listOf("Copy", "Download", "Share"), menu.titles())
        // Index 1 of a file's menu is Download; it ends by opening the file.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = awaitStarted(activity)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("%PDF order 4711", read(opened.data!!))
    }

    @Test
    fun tappingAPictureOpensThePreviewer() {
        val (_, activity) = openOnAgentPicture()
        activity.row { it.types.isImageType }.find(HcImagePartView::class.java)!!.performClick()
        // Starts the previewer from the intent the tap launched.
        val previewer = Robolectric.buildActivity(HCImagePreviewerActivity::class.java, started(activity)).setup().get()
        assertTrue(previewer.findViewById<TextView>(R.id.hc_previewer_date).text.isNotEmpty())
        previewer.findViewById<View>(R.id.hc_previewer_close).performClick()
        assertTrue(previewer.isFinishing)
    }

    @Test
    fun tappingAFileDownloadsAndOpensItAndAMissingOneFails() {
        grantDeclaredPermissions()
        val (chat, activity) = openOnAgentFile("order.pdf", "pdf", "%PDF order 4711") { it.types.isFileType }
        fun download() {
            // Clicks the first view with a click listener inside the file part, then confirms the
            // dialog that follows.
            activity.row { it.types.isFileType }.find(HcFilePartView::class.java)!!.find(View::class.java) { it.hasOnClickListeners() }!!.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        download()
        val opened = awaitStarted(activity)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        assertEquals("%PDF order 4711", read(opened.data!!))
        // A file with no content on the server, so its download fails.
        server.agentFile(chat, "gone.pdf", "pdf", null)
        await("second file") { activity.adapter.getMessages().count { it.types.isFileType } == 2 }
        idle(300)
        download()
        val popup = activity.findViewById<HcPopupView>(R.id.popup_view)
        // The failure appears in the popup, not as an opened file.
        await("error shown") { popup.text.toString() == "Download failed" }
    }

    @Test
    fun aVideoLinkShowsItsPreviewAndOpensTheVideoSheet() {
        init()
        val chat = chatWith(0)
        server.agentReply(chat, "How to: https://youtu.be/abc123")
        val activity = open()
        await("video") { activity.adapter.getMessages().any { it.types.isVideoType } }
        var video: HcVideoPartView? = null
        // Waits until the row exists and its video part has loaded a preview, keeping that part.
        await("preview") { activity.row { it.types.isVideoType }.find(HcVideoPartView::class.java)?.also { video = it }?.videoPreviewModel != null }
        video!!.performClick()
        idle(100)
        assertTrue(BottomVideoController.isVisible)
        // The video sheet's "Copy link" button copies the message's video link.
        ShadowDialog.getLatestDialog().window!!.decorView.find(android.widget.Button::class.java) { it.text == "Copy link" }!!.performClick()
        val clip = (context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        assertEquals("https://youtu.be/abc123", clip.getItemAt(0).text.toString())
        idle(300)
        // The sheet was dismissed after copying, so the long press opens the message menu.
        val menu = activity.menu(video!!)
        assertEquals(listOf("Copy", "Open link"), menu.titles())
        // Index 1, "Open link", starts an intent on the video's url.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("https://youtu.be/abc123", started(activity)!!.data.toString())
    }

    /** Taps the first link of the message row with this text. */
    private fun SyneVikMainActivity.tapLink(text: String) {
        // The row of the message whose text part equals text, then the text view inside it showing
        // the same text.
        val view = row { m -> m.parts.any { (it as? MessagePart.Text)?.content() == text } }
            .find(TextView::class.java) { it.text.toString() == text }!!
        (view.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java) }.first().onClick(view)
    }

    @Test
    fun aBroadcastOpensFromItsNotificationAndReportsTheOpeningALinkTapAndTheReplyThatStartsAChat() {
        init()
        // A broadcast to the customer with user id u-1; its text carries a link.
        val broadcast = server.broadcast(server.customerByUserId("u-1"), "isTargeted", "New plans: https://acme.test/plans")
        // Posts the notification as an incoming push would.
        ContextExt.showPushNotification(context, HCPushDataModel(message = "New plans", chatId = broadcast.id, title = "Acme", broadcast = true))
        idle(100)
        // The notification's id is the broadcast's id; its tap intent is read back from the
        // content PendingIntent.
        val tap = shadowOf(shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(broadcast.id).contentIntent).savedIntent
        val activity = open(tap)
        // Opening from the notification is reported to the server, which marks the broadcast
        // archived.
        await("opening reported") { broadcast.archived }
        server.agentReply(broadcast, "Old plans: https://acme.test/old") // no broadcast data: its link reports nothing
        await("message") { activity.texts().size == 2 }
        idle(300)
        activity.tapLink("Old plans: https://acme.test/old")
        idle(500)
        // After half a second the broadcast is still not marked deleted: the plain message's link
        // reports nothing.
        assertTrue(!broadcast.deleted)
        activity.tapLink("New plans: https://acme.test/plans")
        // Tapping the broadcast's own link is reported, marking it deleted.
        await("link tap reported") { broadcast.deleted }
        activity.send("Tell me more")
        // The reply is reported too, and the deleted mark is cleared.
        await("reply reported") { !broadcast.deleted }
        // The reply starts a new chat, the one with no broadcast attached.
        val started = server.chats.values.single { it.broadcast == null }
        assertEquals("Tell me more", started.messages.single()["subject"])
        // The screen's view model moves on to the new chat.
        await("the screen goes on in the new chat") { activity.chat.vm.chatId == started.id }
        // The newest message shown carries the server's id for the reply, so it counts as sent.
        await("the reply shown as sent") { activity.adapter.getMessages().first().id == started.messages.single()["id"] }
    }
}
