/*
 * Walks through the SDK's chat screen in Robolectric with native graphics, against a local
 * ChatServer that plays the agent side, and saves a PNG of each step. The SDK is set up, and a
 * first message sent, through blocking calls. The server then adds agent messages, files, a rating
 * request and a broadcast, while the test drives the activities with clicks, touch events and
 * activity results. Every step waits on a condition over the adapter's messages or the server's
 * records, polled by waitFor. The steps must therefore run in order, and each relies on the state
 * the earlier ones left.
 */
package example

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.utils.extensions.ContextExt
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.work.Configuration
import androidx.work.WorkManager
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.views.messages.HcImagePartView
import com.synevik.library.utils.views.messages.HcVideoPartView
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.screens.chat.adapters.MessagesAdapter
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.ChatServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The chat screen against the stand-in chat server: opens SyneVikMainActivity on the customer's
 * chat, loads its history, sends a text, sees the agent's reply, attaches a picture through the picker,
 * opens it in the previewer, rates the closed chat, opens a broadcast from its notification, taps its link and
 * replies, and writes each screen as a PNG to target/screens/. Run: mvn -B -o test -Dtest=ChatScreensExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatScreensExample {
    /**
     * Runs the paused main looper for ms and also sleeps that long, so background threads advance
     * along with posted UI work.
     */
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms)
    }

    /**
     * Polls the condition every idle(20) for up to 15 seconds and returns without failing when
     * time runs out, so a condition that never holds shows only in the printed output.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) idle(20)
    }

    /**
     * Blocks in the same way as a plain SDK call: prints the result or the error and returns once
     * either callback has run.
     */
    private fun call(name: String, start: (Callback<Any>) -> Unit) {
        var done = false
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { println("$name -> $result"); done = true }
            override fun onError(message: String) { println("$name -> error: $message"); done = true }
        }
        start(callback)
        waitFor { done }
        // Keeps the callback reachable until waitFor has returned.
        java.lang.ref.Reference.reachabilityFence(callback)
    }

    private fun shot(activity: android.app.Activity, name: String) = shot(activity.window.decorView, name)

    /**
     * Waits half a second first so pending layout and drawing can run, then draws the view tree
     * into a bitmap of the same size.
     */
    private fun shot(root: View, name: String) {
        idle(500)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen -> target/screens/$name.png")
    }

    /**
     * One string per message in adapter order: its text parts joined with commas, or an empty
     * string for a message without text.
     */
    private fun texts(activity: SyneVikMainActivity) =
        (activity.findViewById<RecyclerView>(R.id.messages_list).adapter as MessagesAdapter).getMessages()
            .map { m -> m.parts.filterIsInstance<MessagePart.Text>().joinToString { it.content() } }

    @Test
    fun run() {
        ChatServer().use { server ->
            val app = server.addApplication("acme", 7, "s3cret", "Acme help")
            server.addAgent(app, 4, "Bob Stone", true)
            SyneVik.setServerUrl(server.url(), server.socketUrl())
            val context = RuntimeEnvironment.getApplication()
            // Clearing both static instances lets initialize below run, because WorkManager throws
            // on a second initialization.
            listOf("sDelegatedInstance", "sDefaultInstance").forEach { // one per process: started on this application
                androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(context, Configuration.Builder().build())
            // Granted before the picker opens, so the media permissions are already held.
            shadowOf(context).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
            call("init") { SyneVik.init(context, "acme", 7, "s3cret", HCUser(userId = "ann-1", name = "Ann"), it) }
            call("first message") { SyneVik.sendMessage("Hello, my parcel is late", false, it) }
            // The first message created the chat on the server, and it is the only chat at this
            // point.
            val chat = server.chats.values.first()
            server.agentReply(chat, "Hi Ann, let me check that for you.")

            val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(context))
                .setup().visible().get()
            // Two messages: the customer's first message and the agent's reply.
            waitFor { texts(activity).size == 2 }
            println("history -> ${texts(activity)}")
            shot(activity, "chat_history")

            // A text of only spaces is sent first; the printed line shows whether the server got a
            // third message for it.
            activity.findViewById<EditText>(R.id.hc_input_text).setText("   ")
            activity.findViewById<View>(R.id.hc_input_send).performClick()
            idle(300)
            println("blank text sent? -> ${chat.messages.size > 2}")
            activity.findViewById<EditText>(R.id.hc_input_text).setText("The order number is 4711")
            activity.findViewById<View>(R.id.hc_input_send).performClick()
            // Three server messages: the first message, the agent's reply and the order number.
            waitFor { chat.messages.size == 3 }
            server.agentReply(chat, "Found it: it ships today. Track it at https://acme.test/track/4711")
            waitFor { texts(activity).any { it.startsWith("Found it") } }
            println("after sending -> ${texts(activity)}")
            shot(activity, "chat_sent_and_reply")

            // attach a picture: the picker sheet, its file choice, the picked file uploaded and sent
            activity.findViewById<View>(R.id.hc_input_attach).performClick()
            idle(400)
            val sheet = activity.supportFragmentManager.findFragmentById(R.id.hc_main_container)!!
                .childFragmentManager.findFragmentByTag("PhotoVideoPickerSheet") as DialogFragment
            shot(sheet.dialog!!.window!!.decorView, "attach_picker")
            // The second menu entry starts an activity for a result; below, that pending request
            // is answered with RESULT_OK and a file URI.
            sheet.requireView().findViewById<RecyclerView>(R.id.menu_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // The picked file is a copy of the chat_history screenshot, so this step needs that
            // first shot to have been written.
            val picture = File("target/screens/chat_history.png").copyTo(File(context.filesDir, "screen.png"), true)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picture)))
            // Fifth message: the agent's tracking reply comes after the order number, then the
            // file message, which must carry files.
            waitFor { chat.messages.size == 5 && chat.messages[4]["files"] != null }
            println("file sent -> ${chat.messages.last()["files"]}")
            shot(activity, "chat_file_sent")

            // the picture's bubble opens the image previewer
            val image = activity.window.decorView.find(HcImagePartView::class.java)
            // Clicks the first part of the image bubble that has a click listener, the bubble view
            // itself included.
            image?.find(View::class.java) { it.hasOnClickListeners() }?.performClick()
            val preview = shadowOf(activity).nextStartedActivity
            println("previewer -> ${preview?.component?.className}")
            // The previewer is built from the started intent only when the click started one.
            if (preview != null) shot(Robolectric.buildActivity(HCImagePreviewerActivity::class.java, preview).setup().visible().get(), "image_previewer")

            // the agent sends a PDF and a video link: a file bubble with its menu, a video preview with its sheet
            server.agentFile(chat, "invoice-4711.pdf", "pdf", "%PDF invoice 4711".toByteArray())
            server.agentReply(chat, "A short how-to: https://youtu.be/abc123")
            val list = activity.findViewById<RecyclerView>(R.id.messages_list)
            // Waits until the adapter holds both the file message and the video-link message.
            waitFor { (list.adapter as MessagesAdapter).getMessages().count { it.types.isFileType || it.types.isVideoType } == 2 }
            list.scrollToPosition(0) // the agent's two messages: one run, the name over the first, the avatar by the last
            idle(1000)
            shot(activity, "chat_file_and_video")
            row(list) { it.types.isFileType }?.findViewById<View>(R.id.hc_bubble)?.performLongClick() // the bubble
            // The newest dialog, if the long click opened one, is captured and dismissed before
            // the next step.
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { shot(it.window!!.decorView, "file_menu"); it.dismiss() }
            idle(300)
            row(list) { it.types.isVideoType }?.find(HcVideoPartView::class.java)?.performClick()
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { shot(it.window!!.decorView, "video_sheet"); it.dismiss() }

            // the agent closes the chat and asks for a rating; the customer gives the best mark
            server.requestRating(chat, 5)
            // A new main activity is opened after the rating request; the rating UI is looked for
            // in its additional container.
            val closed = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(context))
                .setup().visible().get()
            val box = closed.findViewById<ViewGroup>(R.id.custom_chat_additional_container)
            waitFor { box.visibility == View.VISIBLE }
            shot(closed, "chat_rating")
            // The row of faces is the first group found with five children whose first child
            // carries the tag child_tag.
            val row = box.find(ViewGroup::class.java) { it.childCount == 5 && it.getChildAt(0).tag == "child_tag" }
            row?.getChildAt(4)?.let { best ->
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                    // Sends DOWN then UP 5 px inside the top-left corner of the fifth face; its
                    // left and top are in the row's coordinates, which is where the row reads the
                    // event.
                    row.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), it, best.left + 5f, best.top + 5f, 0))
                }
            }
            waitFor { chat.rating != null }
            println("rating -> ${chat.rating}")
            shot(closed, "chat_rated")

            // a broadcast from the agent side: its notification, opened from it, its link tapped, a reply that starts a chat
            val broadcast = server.broadcast(server.customerByUserId("ann-1"), "isTargeted", "Our new plans are out: https://acme.test/plans")
            ContextExt.showPushNotification(context, HCPushDataModel(message = "Our new plans are out", chatId = broadcast.id, title = "Acme help", broadcast = true))
            idle(100)
            // The lookup by broadcast.id relies on the notification having been posted under the
            // chat id given in the push data.
            val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(broadcast.id)
            println("broadcast notification -> ${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}")
            // The activity starts from the intent saved in the notification's content
            // PendingIntent, as a tap on the notification would start it.
            val opened = Robolectric.buildActivity(SyneVikMainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().visible().get()
            // Waits for the broadcast text on screen and for the server to mark the broadcast
            // archived, its record of the broadcast being opened.
            waitFor { texts(opened).any { it.startsWith("Our new plans") } && broadcast.archived }
            idle(2000)
            println("broadcast shown -> ${texts(opened)}; server recorded opened (archived) -> ${broadcast.archived}")
            shot(opened, "broadcast")
            val link = opened.window.decorView.find(TextView::class.java) { it.text.startsWith("Our new plans") }!!
            (link.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java) }.first().onClick(link)
            waitFor { broadcast.deleted }
            println("link tapped -> ${shadowOf(opened).nextStartedActivity?.data}; server recorded clicked (deleted) -> ${broadcast.deleted}")
            opened.findViewById<EditText>(R.id.hc_input_text).setText("Which plan suits me?")
            opened.findViewById<View>(R.id.hc_input_send).performClick()
            // The reply sets the server's deleted flag back to false, which the printed line calls
            // restored.
            waitFor { !broadcast.deleted }
            // The reply started a new chat with no broadcast, found here by its message subject.
            val started = server.chats.values.first { it.broadcast == null && it.messages.any { m -> m["subject"] == "Which plan suits me?" } }
            // Waits until the first message on screen is the new chat's first message, which shows
            // the activity has switched to that chat.
            waitFor { (opened.findViewById<RecyclerView>(R.id.messages_list).adapter as MessagesAdapter).getMessages().first().id == started.messages[0]["id"] }
            println("replied -> server recorded replied (restored) -> ${!broadcast.deleted}; the reply started chat ${started.id}: ${started.messages.map { it["subject"] }}")
            shot(opened, "broadcast_replied")
        }
    }

    /**
     * The item view of the first matching message, or null when no holder is bound at that
     * position.
     */
    private fun row(list: RecyclerView, where: (MessageModel) -> Boolean) =
        list.findViewHolderForAdapterPosition((list.adapter as MessagesAdapter).getMessages().indexOfFirst(where))?.itemView

    /**
     * Depth-first search of the view tree, this view included, for the first view of the given
     * type that passes the filter; by default the filter accepts any view.
     */
    private fun <T : View> View.find(type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
        type.isInstance(this) && where(type.cast(this)) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type, where) }
        else -> null
    }
}
