package com.synevik.library.utils.views.optroundcardview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.synevik.library.utils.extensions.dpToPx

/**
 * A card whose corners are rounded one by one, so cards of a list can join into one block: the top
 * card rounds its top corners, the middle ones none, the bottom one its bottom corners.
 */
class HcOptRoundCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val radius = context.dpToPx(8).toFloat()
    private val shape = GradientDrawable().apply { setColor(0xFFFFFFFF.toInt()) }

    init {
        background = shape
        clipToOutline = true
        roundAllCorners()
    }

    fun setCardBackgroundColor(color: Int) = shape.setColor(color)

    fun setCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        fun r(round: Boolean) = if (round) radius else 0f
        shape.cornerRadii = floatArrayOf(
            r(topLeft), r(topLeft), r(topRight), r(topRight),
            r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft)
        )
    }

    fun roundAllCorners() = setCorners(true, true, true, true)

    fun setTopStyle() = setCorners(true, true, false, false)

    fun setMiddleStyle() = setCorners(false, false, false, false)

    fun setBottomStyle() = setCorners(false, false, true, true)
}
