package com.synevik.library.utils.views.divider

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves the listener's spacing below each row and draws a divider line in it for the rows the
 * listener marks as inset, starting its inset from the row's left edge.
 */
class InsetItemDecoration(color: Int) : RecyclerView.ItemDecoration() {

    interface Listener {
        fun isInsetAt(position: Int): Boolean
        fun getItemInset(position: Int): Int
        fun getItemSpacing(position: Int): Int
    }

    private val paint = Paint().apply { this.color = color }

    private fun listener(parent: RecyclerView) = parent.adapter as? Listener

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.bottom = listener(parent)?.getItemSpacing(position) ?: 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val listener = listener(parent) ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !listener.isInsetAt(position)) continue
            val top = child.bottom.toFloat()
            c.drawRect(child.left + listener.getItemInset(position).toFloat(), top, child.right.toFloat(),
                top + listener.getItemSpacing(position), paint)
        }
    }
}
