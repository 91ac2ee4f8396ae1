/*
 * Stand-in for DrawableBuilder of the DrawableToolbox library (top.defaults.drawabletoolbox), which
 * no registry reachable here serves. Only the members the project calls: it builds a rectangular
 * android.graphics.drawable.GradientDrawable with fill, corners, stroke and height.
 */
package top.defaults.drawabletoolbox

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class DrawableBuilder {
    private var solidColor = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var height = -1
    private var cornerRadius = 0f
    private var topLeftRadius = 0f
    private var bottomLeftRadius = 0f

    fun rectangle() = this

    fun solidColor(color: Int) = apply { solidColor = color }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun height(height: Int) = apply { this.height = height }

    fun cornerRadius(radius: Int) = apply { cornerRadius = radius.toFloat() }

    fun topLeftRadius(radius: Int) = apply { topLeftRadius = radius.toFloat() }

    fun bottomLeftRadius(radius: Int) = apply { bottomLeftRadius = radius.toFloat() }

    fun build(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(solidColor)
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        if (height >= 0) setSize(-1, height)
        if (topLeftRadius > 0f || bottomLeftRadius > 0f) {
            // top-left, top-right, bottom-right, bottom-left, each as an x/y pair
            cornerRadii = floatArrayOf(
                topLeftRadius, topLeftRadius, 0f, 0f, 0f, 0f, bottomLeftRadius, bottomLeftRadius
            )
        } else {
            cornerRadius = this@DrawableBuilder.cornerRadius
        }
    }
}
