/*
 * Runs the chat SDK against a local chat server, shows a push as a notification and answers it
 * from the notification's reply action. call starts an SDK operation and blocks until its callback
 * reports success or error. await polls a condition while advancing the main looper, and print
 * summarizes a notification's title, messages, actions and tap target. run initializes the SDK,
 * sends one customer message and has the server post an agent reply, then shows the push and
 * answers it through the reply action.
 */
package example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.utils.extensions.ContextExt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatServer
import java.time.Duration

/**
 * A push for an agent's message of the stand-in chat server, shown as a notification; then a reply
 * typed in the notification, sent to the server, and the notification's "message sent" update.
 * Run: mvn -B -o test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {
    /**
     * Unlike a failing assertion, this returns without error after 15 seconds, which leaves the
     * next step to fail on its own.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * The fence after the wait keeps the callback strongly reachable until done is set. Without
     * it, the object could be collected while the SDK still holds it, and the wait would never end
     * early.
     */
    private fun call(start: (Callback<Any>) -> Unit) {
        var done = false
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        }
        start(callback)
        await { done }
        java.lang.ref.Reference.reachabilityFence(callback)
    }

    /**
     * The tap target comes from the content intent's saved intent. The id extra prints -1 when it
     * is absent.
     */
    private fun print(what: String, n: Notification) {
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)
        println("$what: title '${n.extras.getCharSequence(Notification.EXTRA_TITLE)}', " +
            "messages ${style?.messages?.map { "${it.person?.name}: '${it.text}'" }}, " +
            "actions ${n.actions?.map { it.title }}, tap -> ${shadowOf(n.contentIntent).savedIntent.let { "${it.component?.shortClassName} id=${it.getIntExtra("id", -1)}" }}")
    }

    @Test
    fun run() {
        ChatServer().use { server ->
            server.addApplication("acme", 7, "s3cret", "Acme help")
            // The server URLs must be set before init, and init must finish before sendMessage.
            // The server then holds a single chat, which is why first() picks it.
            SyneVik.setServerUrl(server.url(), server.socketUrl())
            val context = RuntimeEnvironment.getApplication()
            val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            call { SyneVik.init(context, "acme", 7, "s3cret", HCUser(userId = "ann-1", name = "Ann"), it) }
            call { SyneVik.sendMessage("Hello, I need help", false, it) }
            val chat = server.chats.values.first()
            val message = server.agentReply(chat, "Hi Ann, how can I help?")

            // The push data as a push service would hand it in.
            ContextExt.showPushNotification(context, HCPushDataModel(
                message = message["subject"] as String, chatId = chat.id, title = "Support",
                authorType = message["senderType"] as String, colorHex = "#1E6FD9"))
            await { notifications.allNotifications.isNotEmpty() }
            // The notification is posted under the chat's id, and every later lookup uses that id.
            print("shown (id ${chat.id})", notifications.getNotification(chat.id))

            val reply = notifications.getNotification(chat.id).actions.first()
            val typed = Intent()
            // The key must match the one the action's remote input reads. The wait expects three
            // messages on the server (the customer message, the agent reply and this reply) and
            // two messages in the notification (the agent's and the sent reply).
            android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, typed, Bundle().apply { putCharSequence("HC_EXTRA_TEXT_REPLY", "My order did not arrive") })
            reply.actionIntent.send(context, 0, typed)
            await { chat.messages.size == 3 && notifications.getNotification(chat.id).extras.getParcelableArray(Notification.EXTRA_MESSAGES)?.size == 2 }
            println("reached the server: ${chat.messages.last()["subject"]} (from ${chat.messages.last()["senderType"]})")
            print("updated", notifications.getNotification(chat.id))
        }
    }
}
