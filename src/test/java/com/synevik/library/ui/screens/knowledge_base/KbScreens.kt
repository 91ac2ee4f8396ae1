/*
 * Builds a fixed knowledge base on the chat test server, initialises the SDK against it, and
 * drives the SDK's main activity under Robolectric the way a user would. The constructor does all
 * of the setup and blocks until init reports success. open must run before any screen helper, and
 * close must run afterwards so the next instance starts from an uninitialised SDK. Every helper
 * that waits goes through await, which advances the main looper while server work runs on its own
 * threads.
 */
package com.synevik.library.ui.screens.knowledge_base

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * A knowledge base on the stand-in chat server (a basics category with one article, a public category with two sections of five and
 * four articles and two own articles, a private category behind a key), the SDK initialised
 * against it, and the SDK screen driven like a user.
 */
internal class KbScreens(chatViewType: Int = 2) : AutoCloseable {
    val server = ChatServer()
    /**
     * Maps each article title to the id the server returned for it, so tests can match log lines
     * and follow links; a repeated title would overwrite the earlier id.
     */
    val articles = mutableMapOf<String, Int>()
    lateinit var activity: SyneVikMainActivity

    init {
        server.addApplication("acme", 7, "s3cret", "Acme help").chatViewType = chatViewType
        server.addKbCategory(1, "Basics", "", true)
        articles["Getting started"] = server.addKbArticle(1, 0, "Getting started", "First steps", "<p>Hello</p>", "en")
        server.addKbCategory(10, "Payments", "Cards, refunds and invoices", true)
        server.addKbSection(10, 1, "Cards")
        server.addKbSection(10, 2, "Refunds")
        listOf("Add a card", "Remove a card", "Card declined", "Card limits", "Card security").forEach {
            articles[it] = server.addKbArticle(10, 1, it, "About: $it", "<p>$it.</p>", "en")
        }
        listOf("Ask for a refund", "Refund status", "Refund time", "Partial refunds").forEach {
            articles[it] = server.addKbArticle(10, 2, it, "About: $it", "<p>$it.</p>", "en")
        }
        // The body links to the id recorded for Add a card, so tapping that link in the article is
        // expected to open Add a card.
        articles["Invoices"] = server.addKbArticle(10, 0, "Invoices", "Where to find them", "<p>See <a href=\"https://help.example/articles/${articles["Add a card"]}\">adding a card</a>.</p>", "en")
        articles["Rechnungen"] = server.addKbArticle(10, 0, "Rechnungen", "Nur auf Deutsch", "<p>Rechnungen finden.</p>", "de")
        server.addKbCategory(11, "Partners", "For partners only", false)
        articles["Partner terms"] = server.addKbArticle(11, 0, "Partner terms", "", "<p>Terms.</p>", "en")
        // The private Partners category accepts only this key; anything else is refused.
        server.kbSecret = "open-sesame"
        resetSdk() // an earlier test class may leave the SDK initialised
        SyneVik.setServerUrl(server.url(), server.socketUrl())
        // The callback writes these flags and the await condition reads them; failure stays null
        // on success.
        var done = false
        var failure: String? = null
        val callback = object : Callback<Any> { // the SDK holds it weakly
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { failure = message; done = true }
        }
        SyneVik.init(RuntimeEnvironment.getApplication(), "acme", 7, "s3cret", HCUser(userId = "ann-1", name = "Ann"), callback)
        await("init") { done }
        // Keeps callback strongly reachable up to here, so garbage collection cannot clear the
        // SDK's weak reference while await is still polling.
        java.lang.ref.Reference.reachabilityFence(callback)
        check(failure == null) { "init: $failure" }
    }

    fun open(): KbScreens {
        // setup and visible take the activity through creation to a shown, laid-out window, which
        // the view lookups below need.
        activity = Robolectric.buildActivity(SyneVikMainActivity::class.java,
            SyneVikMainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().visible().get()
        return this
    }

    /**
     * Polls condition until it holds and fails after 30 seconds, naming what. Each round runs 20
     * ms of posted main looper work, then sleeps 20 ms of real time so work on other threads can
     * advance.
     */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // After success, 50 ms more of looper time lets work posted by the change just seen
        // finish; await with an always-true condition does only this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.hc_main_container)!!

    fun list(): RecyclerView = screen().requireView().findViewById(R.id.hckb_list)

    /** The texts of the list's rows as shown (title, or the row's only text). */
    fun rows(): List<String> = (0 until list().childCount).map { texts(list().getChildAt(it)).first() }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for a row that starts with [text], then taps it. */
    fun tapRow(text: String) {
        // Each failing poll scrolls down by a third of the list height, so a row below the fold
        // comes into view within a few rounds; the null check covers the moment between screens
        // when no list exists.
        await("row $text") { screen().view?.findViewById<View>(R.id.hckb_list) != null && rows().any { it.startsWith(text) }.also { if (!it) list().scrollBy(0, list().height / 3) } }
        // indexOfFirst counts laid-out children, the same indexing getChildAt uses, not adapter
        // positions.
        list().getChildAt(rows().indexOfFirst { it.startsWith(text) }).performClick()
        await("screen after $text") { true }
    }

    fun search(query: String) {
        screen().requireView().findViewById<EditText>(R.id.text).setText(query)
        // 600 ms of looper time lets the field's delayed query report fire, as KnowledgeViewsTest
        // checks for SearchFieldView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Taps face [index] (0-based) of the article's rating row. */
    fun rate(index: Int) {
        // The rating container's first child is the block, and the block's second child is the row
        // of faces.
        val block = screen().requireView().findViewById<ViewGroup>(R.id.hckb_rating_container).getChildAt(0) as ViewGroup
        val row = block.getChildAt(1) as ViewGroup
        val face = row.getChildAt(index)
        // The touch goes to the centre of the face in the row's coordinates, so the row's own hit
        // test finds that face; down at time 0 and up at 50 ms make a short tap.
        val x = (face.left + face.right) / 2f
        val y = (face.top + face.bottom) / 2f
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    fun shot(name: String) {
        val root = activity.window.decorView
        // The bitmap is sized to the decor view, so the shot only shows something after open has
        // laid out the window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screens/$name.png")
    }

    private fun resetSdk() {
        stopKoin()
        // Clears the SDK's private viewModel field by reflection; with Koin also stopped, the next
        // init starts from scratch.
        SyneVik::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.set(SyneVik, null)
    }

    override fun close() {
        resetSdk()
        server.close()
    }
}
