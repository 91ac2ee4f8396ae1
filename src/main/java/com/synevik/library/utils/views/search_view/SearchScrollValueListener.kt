package com.synevik.library.utils.views.search_view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls back with true once the list is scrolled down by more than the threshold,
 * and with false once it is scrolled back up by more than the threshold or the
 * layout manager reports position 0.
 */
class SearchScrollValueListener(
    private val threshold: Float,
    private val callback: ((Boolean) -> Unit)?
) : RecyclerView.OnScrollListener() {

    companion object

    private var scrollAccumulator = 0f
    private var triggered = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Throws if the RecyclerView has no layout manager or one that is not a
        // LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // Checked before dy, so while the first completely visible item is 0 every scroll event reports false and the
        // accumulator is left as is.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            triggered = false
            callback?.invoke(false)
        } else if (dy > 0) {
            scrollAccumulator += dy
            if (scrollAccumulator > threshold) {
                // Resetting lets each further threshold of downward scroll report true again.
                scrollAccumulator = 0f
                triggered = true
                callback?.invoke(true)
            }
        } else {
            // The sum carries across directions: threshold 100, down 60 then up 170 gives -110,
            // which reports false.
            scrollAccumulator += dy
            if (scrollAccumulator < -threshold) {
                triggered = false
                callback?.invoke(false)
                scrollAccumulator = 0f
            }
        }
    }
}
