/*
 * A round online-status dot drawn as three concentric filled circles (outline, border, fill),
 * centred in the largest square that fits the canvas. Ring widths come from dimension resources,
 * and XML attributes can override them. Colours start from fixed values, setColors replaces them,
 * and they are copied into the paints on every draw. setOnline records the state and, only when
 * asked to animate, runs a 200 ms scale animation that shows or hides the view. The view starts
 * GONE, so a non-animated setOnline shows nothing until refreshVisibility is called. The saved
 * state holds the default fields, not the live ones.
 */
package com.synevik.library.utils.views.toolbar.avatar_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.synevik.library.R
import com.synevik.library.utils.extensions.getDimensionPx

import kotlin.math.min

class HCOnlineView : View {

    //**********************************************
    // region Properties
    //**********************************************

    var borderWidth: Int
    /**
     * Width in px of the outermost ring, drawn outside the border ring.
     */
    var outlineWidth: Int

    private var borderColor = Color.parseColor("#ffffff")
    /**
     * Only setColors changes this, because no XML attribute sets it.
     */
    private var outlineColor = Color.parseColor("#ffffff")
    private var onlineColor = Color.parseColor("#5ad782")

    private val outlinePaint: Paint = Paint()
    private val borderPaint: Paint = Paint()
    private val fillPaint: Paint = Paint()

    /**
     * These four are recomputed by computeLayout on every onDraw, not on layout.
     */
    private var offsetX = 0
    private var offsetY = 0
    private var diameter = 0
    private var avatarRadius = 0
    private var bounds: Rect? = null

    /**
     * Property initialisers run before the constructor bodies, so these defaults are ready when
     * the constructors copy them into borderWidth and outlineWidth.
     */
    private var defaultBorderColor = ContextCompat.getColor(context, R.color.hc_online_border_color)
    private var onlineColorDefault = Color.parseColor("#5ad782")
    private var defaultBorderWidth = context.getDimensionPx(R.dimen.hc_online_border_width)
    private var defaultOutlineWidth = context.getDimensionPx(R.dimen.hc_online_outline_width)

    //last online status
    private var online = false

    //endregion Properties

    //**********************************************
    // region Initialization
    //**********************************************

    constructor(context: Context) : super(context) {
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {

        // Hidden from the start; only animateShow makes it visible.
        visibility = GONE

        // Without attributes, borderColor keeps its initial value. With attributes, any missing
        // one falls back to the resource default.
        if (attrs != null) {
            val styledAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.HCOnlineView, 0, 0)

            try {
                readStyledAttributes(styledAttributes)
            } finally {
                // Recycling sits in finally so the TypedArray is given back even if a read throws.
                styledAttributes.recycle()
            }
        }

        // Colours set here are overwritten from the colour fields in onDraw. Only the style and
        // anti-aliasing set here last.
        with(borderPaint) {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = borderColor
        }

        with(outlinePaint) {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = borderColor
        }

        with(fillPaint) {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = onlineColor
        }
    }

    private fun readStyledAttributes(styledAttributes: TypedArray) {
        borderColor = styledAttributes.getColor(
            R.styleable.HCOnlineView_onlineBorderColor, defaultBorderColor
        )
        borderWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.HCOnlineView_onlineBorderWidth, defaultBorderWidth
        )
        outlineWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.HCOnlineView_onlineOutlineWidth, defaultOutlineWidth
        )
    }

    //endregion Initialization

    //**********************************************
    // region Functions
    //**********************************************

    private fun computeLayout(canvas: Canvas) {
        val h = canvas.height
        val w = canvas.width

        // For example, a 40×30 canvas gives diameter 30, offsetX 5 and offsetY 0. With a border of
        // 3 and an outline of 2, avatarRadius = (30 − 6 − 4) / 2 = 10.
        diameter = min(w, h)

        offsetX = (w - diameter) / 2
        offsetY = (h - diameter) / 2

        avatarRadius = (diameter - borderWidth * 2 - outlineWidth * 2) / 2

        bounds = Rect(0, 0, diameter, diameter)

        // This runs after avatarRadius is computed, so a lowered border width takes effect on the
        // next draw.
        clampBorderWidth()
    }

    private fun clampBorderWidth() {
        // The border is capped at a third of the diameter: diameter 30 allows at most 10. The
        // property itself is overwritten, so it stays lowered even if the view later grows.
        val maxBorderWidth = diameter / 3
        if (maxBorderWidth < borderWidth) {
            borderWidth = maxBorderWidth
        }
    }

    fun animateHide() {

        // An already hidden dot is left alone. A hide during a running show shrinks from the
        // current scale.
        if (visibility == GONE) return

        // animate() reuses the view's one property animator, and setListener replaces the listener
        // of any earlier show.
        animate()
            .scaleY(0f)
            .scaleX(0f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    super.onAnimationEnd(animator)
                    visibility = GONE
                }
            })
            .start()
    }

    fun animateShow() {
        // A running hide or show is ended first (a hide ends GONE, a show short of full size).
        animate().cancel()
        //return if already shown
        if (visibility == VISIBLE && scaleX == 1f) return

        // Scale is reset to zero, so every show grows from a point even if it interrupted a hide.
        visibility = VISIBLE
        scaleX = 0f
        scaleY = 0f
        animate()
            .scaleY(1f)
            .scaleX(1f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    super.onAnimationEnd(animator)
                    visibility = VISIBLE
                }
            })
            .start()
    }

    /**
     * Applies the last online state recorded by setOnline. It is meant to follow a non-animated
     * setOnline.
     */
    fun refreshVisibility() {
        if (online) {
            animateShow()
        } else {
            animateHide()
        }
    }

    //endregion Functions

    //**********************************************
    // region Interaction
    //**********************************************

    fun setColors(borderColor: Int, outlineColor: Int, onlineColor: Int) {
        this.borderColor = borderColor
        this.outlineColor = outlineColor
        this.onlineColor = onlineColor
        // Only a redraw is needed, because onDraw copies these fields into the paints.
        invalidate()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    /**
     * Synchronized on this instance. Only animated = true touches visibility; false just records
     * the state.
     */
    @Synchronized
    fun setOnline(online: Boolean, animated: Boolean) {

        this.online = online

        if (animated) {
            refreshVisibility()
        }
    }

    //endregion Interaction

    //**********************************************
    // region Drawing
    //**********************************************

    public override fun onDraw(canvas: Canvas) {

        computeLayout(canvas)

        // A zero-size canvas draws nothing.
        if (diameter == 0) return

        borderPaint.color = borderColor
        outlinePaint.color = outlineColor
        fillPaint.color = onlineColor

        // Shifts the origin to the centred square, so the circles below use square-local
        // coordinates.
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())

        // Despite the name, this is the outer radius and also the centre coordinate. In the
        // example it is 10 + 3 + 2 = 15. The outline circle (r 15), the border circle (r 13) and
        // the fill (r 10) are drawn in that order, each covering the middle of the last, which
        // leaves rings 2 and 3 px wide.
        val innerRadius = (avatarRadius + borderWidth + outlineWidth.toFloat())

        canvas.drawCircle(innerRadius, innerRadius, innerRadius, outlinePaint)

        canvas.drawCircle(
            innerRadius,
            innerRadius,
            (avatarRadius + borderWidth.toFloat()),
            borderPaint
        )

        canvas.drawCircle(innerRadius, innerRadius, avatarRadius.toFloat(), fillPaint)
    }

    //endregion Drawing

    //********************************************
    // region Styles saving
    //********************************************

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast expects the state written by onSaveInstanceState. Values go into the default
        // fields, and the live widths and colours are not touched.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        defaultBorderColor = savedState.borderColor
        onlineColorDefault = savedState.onlineColor
        defaultBorderWidth = savedState.borderWidth
        defaultOutlineWidth = savedState.outlineWidth
        invalidate()
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val savedState = SavedState(superState)
        savedState.borderColor = defaultBorderColor
        savedState.onlineColor = onlineColorDefault
        savedState.borderWidth = defaultBorderWidth
        savedState.outlineWidth = defaultOutlineWidth
        return savedState
    }

    /**
     * Four ints are appended after the superclass state, and the Parcel constructor reads them
     * back in the same order they were written.
     */
    class SavedState : BaseSavedState {

        var borderColor = 0
        var onlineColor = 0
        var borderWidth = 0
        var outlineWidth = 0

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(borderColor)
            out.writeInt(onlineColor)
            out.writeInt(borderWidth)
            out.writeInt(outlineWidth)
        }

        constructor(parcelable: Parcelable?) : super(parcelable)
        constructor(`in`: Parcel?) : super(`in`) {
            // A null parcel leaves all four values at 0.
            if (`in` == null) return
            borderColor = `in`.readInt()
            onlineColor = `in`.readInt()
            borderWidth = `in`.readInt()
            outlineWidth = `in`.readInt()
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * lookup needs.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(`in`: Parcel): SavedState {
                return SavedState(`in`)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }

        }
    }

    //endregion Styles saving
}
