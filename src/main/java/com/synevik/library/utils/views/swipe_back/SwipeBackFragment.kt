/*
 * Builds a fragment view that puts the layout named by layoutId inside a SwipeBackLayout, on top
 * of a full-size shadow, in a new FrameLayout on each onCreateView. The swipe layout and the
 * shadow are created once and kept for the fragment's lifetime, so every call detaches them before
 * they are reused. Drag-edge events are passed on to onDragEdgeChanged, and drag progress fades
 * the shadow.
 */
package com.synevik.library.utils.views.swipe_back

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.synevik.library.R
import com.synevik.library.utils.extensions.removeFromParent

abstract class SwipeBackFragment : Fragment(), SwipeBackLayout.SwipeBackListener {

    companion object {
        private val defaultDragEdge = SwipeBackLayout.DragEdge.LEFT
    }

    /**
     * Subclasses set this before onCreateView runs; 0 means nothing is inflated and the swipe
     * layout stays empty.
     */
    @LayoutRes
    protected var layoutId: Int = 0

    private val swipeBackLayout by lazy {
        // This needs the fragment to be attached, because context!! throws otherwise; it is first
        // touched in onCreateView.
        SwipeBackLayout(context!!).apply {
            dragEdge = defaultDragEdge
            onSwipeBackListener = this@SwipeBackFragment
        }
    }

    private val ivShadow by lazy {
        ImageView(context).apply {
            setBackgroundColor(ContextCompat.getColor(this@SwipeBackFragment.context!!, R.color.swipe_back_shadow))
        }
    }

    open fun onDragEdgeChanged(dragEdge: SwipeBackLayout.DragEdge) { }

    override fun onDragEdge(dragEdge: SwipeBackLayout.DragEdge) {
        onDragEdgeChanged(dragEdge)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {

        val rootView = if (layoutId != 0) inflater.inflate(layoutId, null, false) else null

        // The layout and the shadow outlive a view recreated from the back stack, so they leave
        // the old frame first.
        swipeBackLayout.removeAllViews()
        swipeBackLayout.removeFromParent()
        ivShadow.removeFromParent()
        rootView?.let {
            swipeBackLayout.addView(it)
        }

        val frameLayout = FrameLayout(context!!).apply {
            addView(ivShadow, RelativeLayout.LayoutParams(-1, -1))
            addView(swipeBackLayout)
        }

        return frameLayout
    }

    override fun onViewPositionChanged(offset: Float, progress: Float) {
        // Progress 0 leaves the shadow fully opaque; unlike the activity, reaching 1 triggers
        // nothing here.
        ivShadow.alpha = 1 - progress
    }
}
