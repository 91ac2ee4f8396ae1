package com.synevik.library.utils.views.divider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Margins around each row, asked from the listener per adapter position. */
class MarginItemDecoration @JvmOverloads constructor(
    private val listener: Listener,
    private val vertical: Boolean = true,
    private val horizontal: Boolean = true
) : RecyclerView.ItemDecoration() {

    interface Listener {
        fun getBottomMargin(position: Int): Int = 0
        fun leftMargin(position: Int): Int = 0
        fun rightMargin(position: Int): Int = 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (vertical) outRect.bottom = listener.getBottomMargin(position)
        if (horizontal) {
            outRect.left = listener.leftMargin(position)
            outRect.right = listener.rightMargin(position)
        }
    }
}
