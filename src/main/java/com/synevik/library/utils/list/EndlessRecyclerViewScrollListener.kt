/*
 * A RecyclerView scroll listener that counts pages and calls onLoadMore once per page when the
 * last visible item comes within visibleThreshold of the end. The loading flag allows one request
 * at a time: it is set after each request and cleared only when the item count grows. resetState
 * returns the listener to its first-page state.
 */
package com.synevik.library.utils.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled near its last item (the oldest one in a reversed chat). */
abstract class EndlessRecyclerViewScrollListener(private val visibleThreshold: Int = 5) : RecyclerView.OnScrollListener() {
    private var currentPage = 0
    private var previousTotalItemCount = 0
    /**
     * Starts true, so nothing is requested until the first items arrive and raise the count.
     */
    private var loading = true

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = view.layoutManager as? LinearLayoutManager ?: return
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // A list that has shrunk, such as a cleared one, restarts the page count at 0.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) loading = true
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // With threshold 5 and 20 items, last visible 15 gives 20, which is not above 20. Last
        // visible 16 gives 21, so page 1 is requested and loading stays set until the count passes
        // 20.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    fun resetState() {
        currentPage = 0
        previousTotalItemCount = 0
        loading = true
    }
}
