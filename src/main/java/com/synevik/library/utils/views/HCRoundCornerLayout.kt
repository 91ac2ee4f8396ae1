/*
 * Clips the children's drawing to a rounded rectangle whose corners are switched on one by one.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/** A FrameLayout that clips its content to rounded corners, each corner on or off. */
class HCRoundCornerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * 16 dp in pixels, e.g. 32 px at density 2.
     */
    private val radius = 16 * resources.displayMetrics.density
    /**
     * An x and a y radius per corner, in the order top-left, top-right, bottom-right, bottom-left;
     * all zero, so square, until setRounded.
     */
    private val radii = FloatArray(8)
    private val path = Path()

    fun setRounded(topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
        listOf(topLeft, topRight, bottomRight, bottomLeft).forEachIndexed { i, on ->
            radii[i * 2] = if (on) radius else 0f
            radii[i * 2 + 1] = if (on) radius else 0f
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        path.reset()
        // Rebuilt on each draw so the clip follows the current size; the layout's own background
        // is drawn outside this clip.
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
