package com.synevik.library.utils.views.swipe_back

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * Lets its content be dragged away from dragEdge. Released past a third of the way (or flung), the
 * content slides out and the screen goes back, as the back key would; otherwise it slides home.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    enum class DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    interface SwipeBackListener {
        fun onViewPositionChanged(offset: Float, progress: Float)
        fun onDragEdge(dragEdge: DragEdge)
    }

    var dragEdge = DragEdge.LEFT
        set(value) {
            field = value
            onSwipeBackListener?.onDragEdge(value)
        }
    var onSwipeBackListener: SwipeBackListener? = null

    private val horizontal get() = dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT
    private val range get() = if (horizontal) width else height
    private var closing = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = !closing && child == getChildAt(0)

        override fun getViewHorizontalDragRange(child: View) = if (horizontal) width else 0

        override fun getViewVerticalDragRange(child: View) = if (horizontal) 0 else height

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = when (dragEdge) {
            DragEdge.LEFT -> left.coerceIn(0, width)
            DragEdge.RIGHT -> left.coerceIn(-width, 0)
            else -> 0
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = when (dragEdge) {
            DragEdge.TOP -> top.coerceIn(0, height)
            DragEdge.BOTTOM -> top.coerceIn(-height, 0)
            else -> 0
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val offset = abs(if (horizontal) left else top).toFloat()
            onSwipeBackListener?.onViewPositionChanged(offset, if (range > 0) offset / range else 0f)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val sign = if (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP) 1 else -1
            val offset = sign * (if (horizontal) releasedChild.left else releasedChild.top)
            val velocity = sign * (if (horizontal) xvel else yvel)
            closing = offset > range / 3 || velocity > dragHelper.minVelocity * 4
            val end = if (closing) sign * range else 0
            dragHelper.settleCapturedViewAt(if (horizontal) end else 0, if (horizontal) 0 else end)
            ViewCompat.postInvalidateOnAnimation(this@SwipeBackLayout)
        }
    })

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else if (closing) {
            closing = false
            findActivity(context)?.onBackPressed()
        }
    }

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
