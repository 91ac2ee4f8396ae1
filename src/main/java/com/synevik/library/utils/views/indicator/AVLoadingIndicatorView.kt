package com.synevik.library.utils.views.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs
import kotlin.math.min

/** A loading indicator: three dots that pulse one after another while it animates. */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 3f).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    val isAnimating get() = animator.isStarted

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun startAnimating() {
        if (!animator.isStarted) animator.start()
    }

    fun stopAnimating() {
        animator.cancel()
    }

    fun show() {
        visibility = VISIBLE
        startAnimating()
    }

    fun hide() {
        stopAnimating()
        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimating()
    }

    override fun onDraw(canvas: Canvas) {
        val step = width / 3f
        val radius = min(step, height.toFloat()) / 2.5f
        for (i in 0 until 3) {
            // The dot whose turn it is is drawn at full size, the others smaller.
            val distance = min(abs(phase - i), 3 - abs(phase - i)).coerceAtMost(1f)
            canvas.drawCircle(step * i + step / 2, height / 2f, radius * (1f - 0.5f * distance), paint)
        }
    }
}
