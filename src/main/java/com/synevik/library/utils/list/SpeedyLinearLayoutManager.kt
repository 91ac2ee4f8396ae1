/*
 * Makes smoothScrollToPosition use a LinearSmoothScroller that spends 10 ms per inch of distance,
 * so long jumps in the list finish quickly.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayoutManager whose smooth scroll runs faster than the default one. */
class SpeedyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Returns ms per pixel. At 320 dpi that is 0.03125, so scrolling 1000 px takes about
            // 31 ms.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = 10f / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
