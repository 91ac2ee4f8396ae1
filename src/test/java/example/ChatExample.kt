/*
 * Calls the chat SDK's API without screens against a local ChatServer and prints each answer with
 * the SDK state. call turns each callback-based method into a blocking step. As a result init,
 * sending, reading the unread count, tracking an event and logout run in that order against a
 * server that knows one application.
 */
package example

import android.os.Looper
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatServer
import java.time.Duration

/**
 * The chat SDK without UI against the stand-in chat server: init, send a message, read the unread
 * count after an agent's reply, track an event, log out; prints what comes back.
 * Run: mvn -B -o test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner::class)
class ChatExample {
    /**
     * Starts an SDK call and pumps the main looper until the callback fires or 15 seconds pass; an
     * error becomes the answer error: followed by its message.
     */
    private fun call(name: String, start: (Callback<Any>) -> Unit): Any? {
        var answer: Any? = null
        var done = false
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { answer = result; done = true }
            override fun onError(message: String) { answer = "error: $message"; done = true }
        }
        start(callback)
        val end = System.currentTimeMillis() + 15_000
        while (!done && System.currentTimeMillis() < end) {
            // Both the paused main looper and real time move forward, so posted callbacks and the
            // SDK's other threads each make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // Keeps the callback strongly reachable until after the loop, so it cannot be collected
        // while the call is running.
        java.lang.ref.Reference.reachabilityFence(callback)
        println("$name -> $answer (state ${SyneVik.getState()})")
        return answer
    }

    @Test
    fun run() {
        ChatServer().use { server ->
            server.addApplication("acme", 7, "s3cret", "Acme help")
            SyneVik.setServerUrl(server.url(), server.socketUrl())
            val context = RuntimeEnvironment.getApplication()
            // The wrong secret is tried first, so the failed init prints before the real one.
            call("init with a wrong secret") { SyneVik.init(context, "acme", 7, "wrong", HCUser(userId = "ann-1", name = "Ann"), it) }
            call("init") { SyneVik.init(context, "acme", 7, "s3cret", HCUser(userId = "ann-1", name = "Ann"), it) }
            call("send message") { SyneVik.sendMessage("Hello, I need help", false, it) }
            println("chat url -> ${SyneVik.getChatUrl()}")
            // The agent replies in the chat that the sent message opened, before the unread count
            // is read.
            server.agentReply(server.chats.values.first(), "Hi Ann, how can I help?")
            call("unread chats") { SyneVik.getUnreadChatsCount(it) }
            call("track event") { SyneVik.trackEvent("opened_help", mapOf("from" to "menu"), it) }
            call("logout") { SyneVik.logout(true, it) }
            println("user after logout -> ${SyneVik.getUser()}")
        }
    }
}
