/*
 * Robolectric tests for two widgets in ViewHostActivity: the placeholder's loading, text-only and
 * titled states, and the rating block's faces on a three-face and a five-face scale. The
 * placeholder test looks up the child views by id once. It then checks their visibility after each
 * state call, so each assertion depends on the call just before it. The rating test sends real
 * touch events to the block's row of faces and collects every value the block reports through its
 * callback.
 */
package com.synevik.library.utils.views

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCChatAreaTheme
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView
import com.synevik.library.utils.views.placeholder.HcPlaceholderView
import com.synevik.library.utils.views.rating_view.HCRatingBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceholderAndRatingTest {

    @Test
    fun placeholderLoadingErrorAndEmpty() {
        val activity = hostActivity()
        val placeholder = activity.show(HcPlaceholderView(activity))
        val progress = placeholder.findViewById<AVLoadingIndicatorView>(R.id.placeholder_progress)
        val container = placeholder.findViewById<View>(R.id.placeholder_container)
        val subtitle = placeholder.findViewById<TextView>(R.id.placeholders_subtitle)
        val icon = placeholder.findViewById<View>(R.id.placeholder_icon)

        // Loading shows the animated progress and hides the content container; turning it off must
        // stop the animation as well as hide the view.
        placeholder.setLoading(true)
        assertTrue(progress.isVisible() && progress.isAnimating && !container.isVisible())
        placeholder.setLoading(false)
        assertFalse(progress.isVisible() || progress.isAnimating)

        placeholder.showTextRes(R.string.hc_not_found)
        assertEquals("Not found", placeholder.findViewById<TextView>(R.id.placeholders_title).text)
        assertTrue(container.isVisible() && !subtitle.isVisible() && !icon.isVisible())

        placeholder.showTitle("No chats", "Write to us", R.drawable.hc_ic_file)
        assertTrue(subtitle.isVisible() && icon.isVisible())
        // A subtitle of only a space counts as no subtitle, and a null icon hides the icon view.
        placeholder.showTitle("No chats", " ", null)
        assertFalse(subtitle.isVisible() || icon.isVisible())
    }

    private fun View.isVisible() = visibility == View.VISIBLE

    /**
     * Taps the child at index with a DOWN and then an UP 50 ms later at its centre. A child's
     * left, right, top and bottom are in the row's coordinates, so (left + right) / 2 is the
     * child's midpoint as the row sees it.
     */
    private fun tap(row: ViewGroup, index: Int) {
        val child = row.getChildAt(index)
        val x = (child.left + child.right) / 2f
        val y = (child.top + child.bottom) / 2f
        val time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun icon(row: ViewGroup, index: Int) = (row.getChildAt(index) as ViewGroup).getChildAt(0)

    @Test
    fun ratingReportsTheChosenFaceOnItsScale() {
        val activity = hostActivity()
        val ratings = mutableListOf<Int>()
        // Each value the block reports is appended to ratings, so the list records the taps in
        // order.
        val block = activity.show(HCRatingBlock(activity, HCChatAreaTheme()) { ratings += it })
        var row = block.getChildAt(1) as ViewGroup
        assertEquals(3, row.childCount)

        tap(row, 1)
        tap(row, 1)
        // Runs 500 ms of main-looper time before the scale and alpha are read.
        idle(500)
        // the face chosen twice stays enlarged, the others are dimmed
        assertEquals(1.15f, icon(row, 1).scaleX, 0.01f)
        assertEquals(0.5f, row.getChildAt(0).alpha, 0.01f)

        block.setType(5)
        activity.show(View(activity)) // lays the block out again
        row = block.getChildAt(1) as ViewGroup
        assertEquals(5, row.childCount)
        tap(row, 3)
        // Both taps on face 1 of three report 2, and face 3 of five reports 40, which the block
        // also keeps as selectedIndex 4.
        assertEquals(listOf(2, 2, 40), ratings)
        assertEquals(4, block.selectedIndex)
    }
}
