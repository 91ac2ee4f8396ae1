/*
 * Builds a rating widget made of a title above a row of 3 or 5 icons. The user presses or drags
 * across the row, the icon under the finger is scaled up, and on release the chosen value goes to
 * `action` while the other icons are dimmed. `rebuildContent` creates the title and the row;
 * `setType` swaps only the row for one with a different count and size; `setCheckedId` restores a
 * selection visually, and a null argument triggers a full rebuild. The outer class and the inner
 * touch listener share `selectedIndex` (1-based, -1 for none), `ratingType` and `activeChild`. The
 * listener is recreated on attach and removed on detach.
 */
package com.synevik.library.utils.views.rating_view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import com.synevik.library.R
import com.synevik.library.core.options.theme.HCChatAreaTheme
import com.synevik.library.utils.extensions.childAtOrNull
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.removeFromParent

internal class HCRatingBlock(
    context: Context,
    theme: HCChatAreaTheme,
    private val action: (Int) -> Unit
) : LinearLayout(context) {

    /**
     * These size fields are in dp and are read only while views are being built, so changing them
     * affects only the next row or title that is created.
     */
    var iconSize = 48
    var iconContainerSize = 90
    var titleMarginHorizontal = 8
    var titleContainerMarginVertical = 10
    var buttonsContainerPaddingHorizontal = 0
    var marginVertical = 0
    /**
     * Theme colours are captured once at construction; the title text colour is chosen to contrast
     * with the background.
     */
    private val backgroundColor = theme.additionalMessagesBackgroundColor
    private val textColor = backgroundColor.contrastTextColor()

    private var touchListener: RatingTouchListener? = null

    private var ratingContainer: View? = null
    /**
     * This is the 1-based position of the committed icon, where 1 is the leftmost, or -1 for none;
     * it is set on touch release or by `setCheckedId`.
     */
    var selectedIndex = -1
        private set
    /**
     * Remembers the current row's generated id so that `setType` can find and remove that row.
     */
    private var containerId = -1

    /**
     * Only 5 adds the extra end icons, and only 3 reports the raw index; any other value builds
     * three icons but reports tens.
     */
    private var ratingType = 3

    /**
     * Set to true on a committed release; nothing shown here resets it.
     */
    private var selectionCommitted = false

    init {
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        minimumHeight = context.dpToPx(56)
        initialize()
    }

    private fun createButtonsRow(): View {
        val container = LinearLayout(context)
        val frameParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val verticalMargin = context.dpToPx(marginVertical)
        frameParams.setMargins(0, verticalMargin, 0, verticalMargin)
        container.layoutParams = frameParams
        container.id = View.generateViewId()
        containerId = container.id
        container.gravity = Gravity.CENTER
        container.orientation = HORIZONTAL
        val paddingHorizontal = context.dpToPx(buttonsContainerPaddingHorizontal)
        container.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        // The extra icons go at both ends, so position 1 is always the lowest rating shown.
        if (ratingType == 5) {
            container.addView(createIconButton(R.drawable.ic_rating_lowest))
        }
        container.addView(createIconButton(R.drawable.ic_rating_low))
        container.addView(createIconButton(R.drawable.ic_rating_medium))
        container.addView(createIconButton(R.drawable.ic_rating_high))
        if (ratingType == 5) {
            container.addView(createIconButton(R.drawable.ic_rating_highest))
        }

        // Installs a listener for the freshly built row; `onAttachedToWindow` later replaces it
        // with a new instance.
        touchListener = RatingTouchListener()
        container.setOnTouchListener(touchListener)

        return container
    }

    private fun createIconButton(iconId: Int): View {
        val iconSizePx = context.dpToPx(iconSize)
        val iconContainerSizePx = context.dpToPx(iconContainerSize)
        val titleMargin = context.dpToPx(titleMarginHorizontal)
        val imageView = AppCompatImageView(context).apply {
            // Centres the icon in a square box larger than itself, leaving room for the 1.15
            // scale-up: 48dp becomes about 55dp inside a 90dp box, and 36dp becomes about 41dp
            // inside a 48dp box.
            layoutParams = FrameLayout.LayoutParams(iconSizePx, iconSizePx, Gravity.CENTER)
            setImageResource(iconId)
        }

        return FrameLayout(context).apply {
            val params = LinearLayout.LayoutParams(iconContainerSizePx, iconContainerSizePx).apply {
                setMargins(titleMargin, 0, titleMargin, 0)
            }
            layoutParams = params
            addView(imageView)
            // The tag marks icon boxes; `updateTouchedChild` accepts only children that carry it.
            tag = "child_tag"
        }
    }

    private fun rebuildContent() {
        ratingContainer = createButtonsRow()
        // The title is added before the row, so in this vertical layout it sits above the icons.
        addView(createTitleView())
        addView(ratingContainer)
    }

    private fun createTitleView(): TextView {
        val titleMargin = context.dpToPx(titleContainerMarginVertical)
        return AppCompatTextView(context).apply {
            val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                setMargins(0, titleMargin, 0, titleMargin)
            }
            layoutParams = params
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.title_font)
            isAllCaps = true
            setText(R.string.rating_title)
            setTextColor(this@HCRatingBlock.textColor)
        }
    }

    private inner class RatingTouchListener : OnTouchListener {
        private var activeChild: View? = null

        /**
         * Converts the 1-based selection to a child index; with no selection this gives -2, which
         * never equals a real child index or the -1 returned for a missing child.
         */
        private val currentIndex: Int get() = selectedIndex - 1
        private fun selectIndex(index: Int) {
            selectedIndex = index + 1
        }

        fun clearTouched() {
            activeChild = null
        }

        /**
         * Used by `setCheckedId` to scale the given icon and dim the rest without going through a
         * touch.
         */
        fun selectChild(parent: ViewGroup, view: View?) {
            setIconsScaled(view, scale = true)
            dimOthers(parent, view)
        }

        private fun scaleUp(view: View) {
            view.animate().cancel()
            // Cancels any running animation first, so a scale-up always replaces a pending reset
            // instead of competing with it.
            view.animate().scaleX(1.15f).scaleY(1.15f)
                .setDuration(220).start()
        }

        private fun resetScale(view: View) {
            view.animate().cancel()
            view.animate().scaleX(1f).scaleY(1f).setDuration(220).start()
        }

        private fun dimOthers(container: ViewGroup, keepVisibleChild: View?) {
            // The kept icon snaps back to full opacity, while every other child fades to half
            // opacity over 220ms.
            keepVisibleChild?.alpha = 1f
            container.children.forEach { child ->
                if (child != keepVisibleChild) dimView(child)
            }
        }

        private fun dimView(view: View) {
            view.animate().cancel()
            view.animate().alpha(0.5f).setDuration(220).start()
        }

        private fun isTouchInside(view: View?, x: Float, y: Float): Boolean {
            // The touch coordinates are relative to the row, and a child's bounds are relative to
            // its parent, which is that same row, so the two can be compared directly.
            return if (view == null) false
            else x <= view.right && x >= view.left && y <= view.bottom && y >= view.top
        }

        private fun updateTouchedChild(parent: ViewGroup, x: Float, y: Float) {
            // This is -1 when the touch is over padding or a margin gap; `getChildAt(-1)` then
            // returns null and the active child stays as it was.
            val nextChildIndex = parent.children
                .indexOfFirst { child -> isTouchInside(child, x, y) }

            val currentChildIndex = parent.indexOfChild(activeChild)

            // Un-scales the previous icon unless it is the committed selection, which stays
            // enlarged while the finger moves elsewhere.
            if (currentChildIndex != currentIndex) {
                setIconsScaled(activeChild, scale = false)
            }

            parent.getChildAt(nextChildIndex)?.let { child ->
                if (child.tag == "child_tag") {
                    // `activeChild` changes only when the touch lands on a tagged icon box.
                    activeChild = child
                    setIconsScaled(child, scale = true)
                }
            }
        }

        private fun setIconsScaled(child: View?, scale: Boolean) {
            // Does nothing for null or for a view that is not a ViewGroup.
            val flPart = child as? ViewGroup ?: return
            if (scale) {
                flPart.children
                    .forEach {
                        if (it is ImageView) {
                            scaleUp(it)
                        }
                    }
            } else {
                flPart.children
                    .forEach {
                        if (it is ImageView) {
                            resetScale(it)
                        }
                    }
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val container = v as? ViewGroup ?: return false
            val touchX = event.x
            val touchY = event.y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true on down keeps the move, up and cancel events for this gesture
                    // coming to this listener.
                    activeChild = null
                    updateTouchedChild(container, touchX, touchY)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Re-resolves the touched icon only when there is none yet or the finger has
                    // left the current one.
                    val currentChildInside = isTouchInside(activeChild, touchX, touchY)
                    if (activeChild == null || !currentChildInside) {
                        updateTouchedChild(container, touchX, touchY)
                        return true
                    }
                    return false
                }

                MotionEvent.ACTION_UP -> {
                    // This is -1 if the gesture never touched an icon, in which case nothing is
                    // selected or reported.
                    val nextChildIndex = container.indexOfChild(activeChild)

                    if (nextChildIndex >= 0) {
                        // Captures the previous selection's child index before `selectIndex`
                        // overwrites it.
                        val left = currentIndex
                        selectIndex(nextChildIndex)// 1-based, 1 = leftmost
                        // Five-point ratings are reported in tens
                        val rating = if (ratingType == 3) selectedIndex else selectedIndex * 10

                        action(rating)

                        setIconsScaled(activeChild, scale = true)
                        // Shrinks the previously selected icon unless the same icon was chosen
                        // again.
                        if (left != nextChildIndex) {
                            setIconsScaled(container.childAtOrNull(left), scale = false)
                        }

                        selectionCommitted = true
                        dimOthers(container, activeChild)
                        // Reports the release as a click on the chosen icon box, so click handling
                        // and accessibility see the selection.
                        activeChild?.performClick()
                    }
                    return false
                }

                MotionEvent.ACTION_CANCEL -> {
                    val nextChildIndex = container.indexOfChild(activeChild)

                    // On cancel, shrinks the icon under the gesture unless it is the committed
                    // selection.
                    if (nextChildIndex >= 0 && currentIndex != nextChildIndex) {
                        setIconsScaled(container.childAtOrNull(nextChildIndex), scale = false)
                    }

                    // With nothing committed, forgets the touched icon so the next gesture starts
                    // clean.
                    if (currentIndex < 0) {
                        activeChild = null
                    }

                    return false
                }

                else -> return false
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach listener when view appears
        touchListener = RatingTouchListener()
        ratingContainer?.setOnTouchListener(touchListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Remove listener when view disappears
        ratingContainer?.setOnTouchListener(null)
        // Clear the touched child reference
        touchListener?.clearTouched()
        touchListener = null
    }

    fun setCheckedId(index: Int?) {
        // A null index clears the selection by rebuilding the title and the row.
        index ?: return reset()

        // The index is 1-based, like `selectedIndex`, and is stored before the child lookup.
        selectedIndex = index

        (ratingContainer as? ViewGroup)?.let { parent ->
            val childIndex = index - 1
            val child = parent.childAtOrNull(childIndex) ?: return
            // While the view is detached, `touchListener` is null, so only `selectedIndex` changes
            // and no icon is scaled or dimmed.
            touchListener?.selectChild(parent, child)
        }
    }

    private fun reset() {
        selectedIndex = -1
        // Rebuilding from scratch discards any scaling and dimming, because all icons are new
        // views built with the current type and sizes.
        removeAllViews()
        rebuildContent()
    }

    fun setType(type: Int) {
        ratingType = type
        // For example, a three-point row is 3 × (90 + 2 × 8) = 318dp wide and a five-point row is
        // 5 × (48 + 2 × 8) = 320dp, so both rows take about the same width.
        iconSize = if (type == 3) 48 else 36
        iconContainerSize = if (type == 3) 90 else 48

        // The new row is appended after the title. `selectedIndex` is kept, but the new icons
        // start unscaled and undimmed.
        findViewById<View>(containerId)?.removeFromParent()
        // `createButtonsRow` also replaces `containerId` and `touchListener` for the new row.
        ratingContainer = createButtonsRow()
        addView(ratingContainer)
    }

    private fun initialize() {
        rebuildContent()
    }

    companion object {

    }
}
