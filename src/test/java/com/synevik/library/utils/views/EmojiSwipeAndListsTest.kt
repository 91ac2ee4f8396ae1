/*
 * Checks view utilities: emoji lookup and conversion, swipe-back closing of an activity,
 * recreation of a swipe-back fragment's view, row identity in two diff callbacks, and keyboard
 * content passed on by RichEditText. SwipeScreen and SwipeFragment are minimal hosts for the
 * swipe-back base classes, built on the text-part layout. drag feeds a synthetic gesture, then
 * advances time frame by frame so the settle animation finishes before positions are read.
 */
package com.synevik.library.utils.views

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import com.synevik.library.R
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.diff_utils.ChatsListDiffUtilCallback
import com.synevik.library.utils.diff_utils.MessagesListDiffUtilCallback
import com.synevik.library.utils.emojify.Emoji
import com.synevik.library.utils.emojify.EmojiUtils
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.edit_text.RichEditText
import com.synevik.library.utils.views.swipe_back.SwipeBackActivity
import com.synevik.library.utils.views.swipe_back.SwipeBackFragment
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Activity host for the swipe-back tests; it counts finished swipes in completed.
 */
class SwipeScreen : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the window and its views are created under an
        // AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_hc_part_text)
    }

    /**
     * No reaction to the drag edge is needed in these tests.
     */
    override fun onDragEdge(dragEdge: SwipeBackLayout.DragEdge) {}

    var completed = 0
    override fun onSwipeBackCompleted() { completed++ }
}

/**
 * Fragment host whose only setting is the layout that the swipe-back base class shows.
 */
class SwipeFragment : SwipeBackFragment() {
    init { layoutId = R.layout.layout_hc_part_text }
}

@RunWith(RobolectricTestRunner::class)
class EmojiSwipeAndListsTest {

    @Test
    fun emojiShortcodesLookupOrder() {
        EmojiUtils.initEmojiData(RuntimeEnvironment.getApplication())
        // Known shortcodes become their characters, and the unknown :nosuchname: stays as written.
        assertEquals("Hi \uD83D\uDC4B, \uD83D\uDC4D!", EmojiUtils.emojify("Hi :wave:, :thumbsup::nosuchname:!"))
        // the plain-text map first, then aliases, then the character itself, then a :name: inside
        assertEquals("\uD83D\uDE42", EmojiUtils.findEmoji(" :) ")?.emoji)
        assertEquals("\uD83C\uDF89", EmojiUtils.findEmoji("tada")?.emoji)
        // Both lists are sorted before comparing, so the order of aliases does not matter.
        assertEquals(listOf("thumbsup", "+1").sorted(), EmojiUtils.findEmoji("\uD83D\uDC4D")?.aliases?.sorted())
        assertEquals("\u2615", EmojiUtils.findEmoji("time for :coffee: now")?.emoji)
        // Blank input finds nothing.
        assertNull(EmojiUtils.findEmoji("  "))
        assertFalse(EmojiUtils.isEmoji("nothing"))
        // an emoji of the basic plane is one entity, not a surrogate pair
        assertEquals("&#9749;", EmojiUtils.toHtmlEntities("\u2615", false, true))
        // an emoji passed through a parcel keeps its character
        val parcel = android.os.Parcel.obtain()
        EmojiUtils.findEmoji("tada")!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The emoji is read back from position 0 through the class's parcel creator.
        assertEquals("\uD83C\uDF89", Emoji.createFromParcel(parcel).emoji)
    }

    /**
     * Presses near the left edge at x 5, moves to toX in four equal steps over 400 ms, and lifts
     * at 500 ms. For toX 60 the moves land at 18.75, 32.5, 46.25 and 60. The 60 frames of 16 ms
     * that follow, each with computeScroll called, give the settle animation about a second.
     */
    private fun drag(layout: View, toX: Float) {
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 100f, 0))
        for (i in 1..4) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * i, MotionEvent.ACTION_MOVE, 5f + (toX - 5f) * i / 4, 100f, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, toX, 100f, 0))
        repeat(60) {
            idle(16)
            layout.computeScroll()
        }
    }

    @Test
    fun swipeBackClosesTheScreenOnlyWhenDraggedFarEnough() {
        val activity = Robolectric.buildActivity(SwipeScreen::class.java).setup().visible().get()
        // The swipe container is the first child of content; its child 0 is the shadow view
        // behind, and child 1 is the SwipeBackLayout.
        val container = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val layout = container.getChildAt(1) as SwipeBackLayout
        val shadow = container.getChildAt(0)

        // A 55-pixel drag is too short: the content snaps back to left 0 and nothing closes.
        drag(layout, 60f)
        assertFalse(activity.isFinishing)
        assertEquals(0, layout.getChildAt(0).left)
        assertEquals(0, activity.completed)

        // A drag past 60% of the width finishes the activity, fades the shadow to transparent, and
        // runs the callback once.
        drag(layout, layout.width * 0.6f)
        assertTrue(activity.isFinishing)
        assertEquals(0f, shadow.alpha, 0.01f)
        assertEquals(1, activity.completed)
    }

    @Test
    fun swipeBackFragmentShowsItsLayoutAgainWhenItsViewIsRecreated() {
        val fragment = SwipeFragment()
        val fragments = hostActivity().supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Detaching and attaching destroy the fragment's view and create it again.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        val layout = (fragment.requireView() as ViewGroup).getChildAt(1) as SwipeBackLayout
        // Exactly one child means the layout is shown again after recreation, neither missing nor
        // added twice.
        assertEquals(1, layout.childCount)
    }

    @Test
    fun diffCallbacksMatchRowsByIdentity() {
        fun message(id: Int, local: String?) = MessageModel().apply { this.id = id; privateId = local }
        val messages = MessagesListDiffUtilCallback(
            listOf(message(-1, "a"), message(5, "b"), message(-1, "c")),
            listOf(message(-1, "a"), message(5, null), message(-1, "d"))
        )
        // Rows match by server id when it is set (5 with b and with null) and by privateId when
        // the id is -1 (a matches a, c does not match d).
        assertEquals(listOf(true, true, false), (0..2).map { messages.areItemsTheSame(it, it) })

        val old = ChatInfo(3, unreadCount = 0)
        val new = ChatInfo(3, unreadCount = 2)
        val chats = ChatsListDiffUtilCallback(listOf(old), listOf(new))
        assertTrue(chats.areItemsTheSame(0, 0))
        // The same chat id with a changed unreadCount gives a Change payload that holds both
        // versions.
        val change = chats.getChangePayload(0, 0) as ChatsListDiffUtilCallback.Change
        assertEquals(0 to 2, change.oldItem.unreadCount to change.newItem.unreadCount)
    }

    @Test
    fun richEditTextHandsOnKeyboardContentAndLinks() {
        val activity = hostActivity()
        val edit = activity.show(RichEditText(activity, null))
        val received = mutableListOf<String>()
        edit.setListener(object : RichEditText.Listener {
            override fun onUriStringReceived(uriString: String) { received += "link $uriString" }
            override fun onUriReceived(uri: SUri) { received += "file ${uri.toUri()}" }
        })
        val connection = edit.onCreateInputConnection(EditorInfo())!!
        val gif = ClipDescription("gif", arrayOf("image/gif"))
        // Content without a link URI is passed on as a file with its content URI; content with one
        // is passed on only as the link string.
        connection.commitContent(InputContentInfo(Uri.parse("content://kb/1"), gif, null), 0, null)
        connection.commitContent(InputContentInfo(Uri.parse("content://kb/2"), gif, Uri.parse("https://gif.example/2")), 0, null)
        assertEquals(listOf("file content://kb/1", "link https://gif.example/2"), received)
    }
}
