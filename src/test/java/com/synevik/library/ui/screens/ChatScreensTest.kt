package com.synevik.library.ui.screens

import android.app.Activity
import android.content.Intent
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
import java.time.Duration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.messages.HcMessageView
import com.synevik.library.ui.screens.chat.HcChatViewModel

/** The chat screens (U1–U20) through SyneVikMainActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    private lateinit var server: ChatServer
    private lateinit var app: ChatServer.App
    private val context get() = RuntimeEnvironment.getApplication()
    private var dump: () -> String = { "" }

    @Before
    fun setUp() {
        server = ChatServer()
        app = server.addApplication("acme", 7, "s3cret", "Acme help")
        server.addAgent(app, 1, "Bob Stone", true)
        SyneVik.setServerUrl(server.url(), server.socketUrl())
    }

    @After
    fun tearDown() {
        stopKoin()
        SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.set(SyneVik, null)
        server.close()
        resetWorkManager()
    }

    /** WorkManager is one per process; each test that uploads starts it on its own application. */
    private fun resetWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${dump()}" }
            idle(20)
        }
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms)
    }

    private fun call(start: (Callback<Any>) -> Unit): Any? {
        var done = false
        var value: Any? = null
        start(object : Callback<Any> {
            override fun onSuccess(result: Any?) { value = result; done = true }
            override fun onError(message: String) { value = message; done = true }
        })
        await("call") { done }
        return value
    }

    private fun init(user: HCUser? = HCUser(userId = "u-1", name = "Ann")) =
        call { SyneVik.init(context, "acme", 7, "s3cret", user, it) }

    /** A chat of the customer with [count] agent messages, started without the UI. */
    private fun chatWith(count: Int): ChatServer.Chat {
        call { SyneVik.sendMessage("Hello", false, it) }
        val chat = server.chats.values.single()
        repeat(count) { server.agentReply(chat, "Answer ${it + 1}") }
        return chat
    }

    private fun open(intent: Intent = SyneVikMainActivity.createIntent(context)): SyneVikMainActivity {
        val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        dump = { activity.texts().toString() }
        idle(300)
        return activity
    }

    private val SyneVikMainActivity.chat get() = supportFragmentManager.findFragmentById(R.id.hc_main_container) as HcChatFragment
    private val SyneVikMainActivity.list get() = findViewById<RecyclerView>(R.id.messages_list)
    private val SyneVikMainActivity.adapter get() = list.adapter as MessagesAdapter
    private fun SyneVikMainActivity.texts() = adapter.getMessages().map { m ->
        m.parts.joinToString { (it as? MessagePart.Text)?.content() ?: it.javaClass.simpleName }.ifEmpty { m.plainText.orEmpty() }
    }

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
        await("first page") { activity.adapter.getMessages().size >= 20 }
        assertEquals("Answer 30", activity.texts().first())
        // scrolled to the oldest message shown (the agent's answers may also come through the socket)
        await("older page") {
            activity.list.scrollToPosition(activity.adapter.itemCount - 1)
            activity.list.scrollBy(0, -10)
            activity.adapter.getMessages().size == 31
        }
        idle(300)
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
        activity.send("   ")
        idle(300)
        assertEquals(1, chat.messages.size)
        activity.send("Where is my order?")
        await("sent") { chat.messages.size == 2 }
        assertEquals("Where is my order?", chat.messages[1]["subject"])
        server.agentReply(chat, "Shipped today, see https://acme.test/track")
        await("reply") { activity.texts().any { it.startsWith("Shipped today") } }
    }

    private val HcChatFragment.vm get() =
        HcChatFragment::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(this) as HcChatViewModel

    @Test
    fun opensWithSharedText() {
        init()
        val chat = chatWith(0)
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
        activity.chat.vm.endChat()
        await("closed") { chat.status == 5 }
        await("input hidden") { activity.findViewById<View>(R.id.input_view).visibility == View.GONE }
    }

    @Test
    fun aFailedUploadRemovesItsBubble() {
        init()
        chatWith(2)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 3 }
        idle(500)
        val bubble = activity.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<HcMessageView>(R.id.M0)
        bubble.textListener!!.onRemoveRequested(false)
        await("removed") { activity.adapter.getMessages().size == 2 }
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
        assertTrue(activity.chat.vm.typingIndicatorEvent.value != true)
        input.setText("")
        "9997".forEach { input.append(it.toString()) }
        idle(300)
        assertEquals(true, activity.chat.vm.typingIndicatorEvent.value)
        assertTrue(info.text.toString(), info.text.isNotEmpty())
    }

    private fun <T : View> View.find(type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
        type.isInstance(this) && where(type.cast(this)) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type, where) }
        else -> null
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun ratesTheClosedChatWhenTheAgentAsks() {
        init()
        val chat = chatWith(1)
        server.requestRating(chat, 3)
        val activity = open()
        val box = activity.findViewById<ViewGroup>(R.id.custom_chat_additional_container)
        await("rating offered") { box.visibility == View.VISIBLE }
        idle(300)
        assertEquals(2, activity.adapter.getMessages().size) // the request itself is not listed
        val row = box.find(ViewGroup::class.java) { it.childCount == 3 && it.getChildAt(0).tag == "child_tag" }!!
        val high = row.getChildAt(2)
        touch(row, MotionEvent.ACTION_DOWN, high.left + 5f, high.top + 5f)
        touch(row, MotionEvent.ACTION_UP, high.left + 5f, high.top + 5f)
        await("rated") { chat.rating == 3 }
        await("request hidden") { box.visibility == View.GONE }
    }

    @Test
    fun theChosenDepartmentGoesWithTheFirstMessage() {
        init()
        val activity = open()
        activity.chat.onDepartmentSelected("1")
        idle(100)
        activity.send("I need support")
        await("chat created") { server.chats.isNotEmpty() }
        val chat = server.chats.values.single()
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
        await("typing told") { synchronized(server.typing) { server.typing.isNotEmpty() } }
        idle(2500) // the draft is kept when typing stops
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
        server.agentTyping(chat, 1, "Bob Stone")
        await("typing shown") { info.text.toString() != "Bob Stone" && info.text.contains("Bob") }
        println("toolbar while typing -> ${info.text}")
    }

    @Test
    fun answersTheChatBotsQuestion() {
        init()
        val chat = chatWith(0)
        server.botQuestion(chat, "Which order?", "4711", "4712")
        val activity = open()
        val box = activity.findViewById<ViewGroup>(R.id.hc_under_keyboard_additional_widgets_container)
        await("variants") { box.visibility == View.VISIBLE && box.childCount == 2 }
        assertEquals("4712", (box.getChildAt(1) as TextView).text.toString())
        box.getChildAt(1).performClick()
        await("answer sent") { synchronized(server.typing) { server.botAnswers.any { it.contains("4712") } } }
    }

    @Test
    fun attachesAFileThroughThePicker() {
        resetWorkManager()
        WorkManager.initialize(context, androidx.work.Configuration.Builder().build())
        shadowOf(context).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        init()
        val chat = chatWith(0)
        val activity = open()
        await("history") { activity.adapter.getMessages().size == 1 }
        activity.findViewById<View>(R.id.hc_input_attach).performClick()
        idle(400)
        val sheet = activity.chat.childFragmentManager.findFragmentByTag("PhotoVideoPickerSheet")!!
        val menu = sheet.requireView().findViewById<RecyclerView>(R.id.menu_list)
        idle(100)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the file picker
        val file = File(context.filesDir, "order.pdf").apply { writeText("%PDF order 4711") }
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await("file sent") { synchronized(chat.messages) { chat.messages.size == 2 && chat.messages[1]["files"] != null } }
        val sent = (chat.messages[1]["files"] as List<*>).single() as Map<*, *>
        assertEquals("order.pdf", sent["fileName"])
        assertEquals("%PDF order 4711", String(server.file(sent["url"].toString().substringAfterLast('/'))))
        await("file bubble") { activity.adapter.getMessages().any { m -> m.parts.any { it is MessagePart.File } } }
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
        val text = "Call +1 650 555 0100, write to help@acme.test or see https://acme.test/track"
        server.agentReply(chat, text)
        val activity = open()
        await("reply") { activity.texts().firstOrNull() == text }
        idle(300)
        val view = activity.list.findViewHolderForAdapterPosition(0)!!.itemView
            .find(TextView::class.java) { it.text.toString() == text }!!
        val spans = (view.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java) }
        val started = spans.map { span ->
            span.onClick(view)
            (shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity).let { "${it.action} ${it.data}" }
        }
        assertEquals(listOf("${Intent.ACTION_DIAL} tel:+16505550100", "${Intent.ACTION_SENDTO} mailto:help@acme.test",
            "${Intent.ACTION_VIEW} https://acme.test/track"), started)
        view.performLongClick()
        idle(100)
        val menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.hc_menu_list)
        idle(100)
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // copy
        val clip = (context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        assertEquals(text, clip.getItemAt(0).text.toString())
    }
}
