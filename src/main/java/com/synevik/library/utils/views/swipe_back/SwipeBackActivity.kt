/*
 * Wraps the activity's inflated layout in a SwipeBackLayout, which sits on top of a full-size
 * shadow view inside a RelativeLayout. The container is built lazily on the first setContentView
 * call. Drag progress comes back through onViewPositionChanged, which fades the shadow and calls
 * onSwipeBackCompleted once progress reaches 1.
 */
package com.synevik.library.utils.views.swipe_back

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.synevik.library.R

/*
*  Swipe Back activity which lets subclasses react to the sliding progress
*/
abstract class SwipeBackActivity : AppCompatActivity(), SwipeBackLayout.SwipeBackListener {

    companion object {

        private val defaultDragEdge = SwipeBackLayout.DragEdge.LEFT
    }

    private val swipeBackLayout by lazy {
        SwipeBackLayout(this).apply {
            dragEdge = defaultDragEdge
            onSwipeBackListener = this@SwipeBackActivity
        }
    }

    private val ivShadow by lazy {
        ImageView(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@SwipeBackActivity, R.color.swipe_back_shadow))
        }
    }

    private val container by lazy {
        RelativeLayout(this).apply {
            // The shadow is added first, so it stays behind the swipe layout; -1 is MATCH_PARENT
            // for both width and height.
            addView(ivShadow, RelativeLayout.LayoutParams(-1, -1))
            addView(swipeBackLayout)
        }
    }

    override fun setContentView(layoutResId: Int) {
        super.setContentView(container)

        // The layout is inflated with a null parent, so the root layout params from its XML are
        // not applied.
        LayoutInflater.from(this)
            .inflate(layoutResId, null).also {
                swipeBackLayout.addView(it)
            }
    }

    override fun onViewPositionChanged(offset: Float, progress: Float) {
        // For example, progress 0.25 gives alpha 0.75, so the shadow lightens as the content
        // slides away.
        ivShadow.alpha = 1 - progress
        if (progress >= 1F)
            // Runs once the content has slid all the way out.
            onSwipeBackCompleted()
    }

    open fun onSwipeBackCompleted() {
    }
}
