/*
 * Places small online-status indicators over avatar views inside a given FrameLayout and keeps
 * them in a SparseArray keyed by avatar position. Creation is posted to the parent's queue. Each
 * indicator is positioned from its avatar's margin and measured width, added to the parent and
 * stored. Later calls look indicators up by position to switch one on or off, or refresh or hide
 * all of them. The team-wide flag stored by setAllOnline is passed to every single update.
 */
package com.synevik.library.utils.views.toolbar

import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.forEach
import com.synevik.library.R
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.getDimensionPx
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.theme_controller.HcColorDelegate
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView

internal class HCAgentsOnlinerView(parentView: FrameLayout) {

    private val parentLayout = parentView
    private val context = parentView.context

    private var mainColor = HcColorDelegate.mainColor
    private var textColor = HcColorDelegate.secondaryColor
    /**
     * The border starts out equal to the main color until setColors replaces it.
     */
    private var borderColor = mainColor

    private val onlinerViews: SparseArray<HCOnlineView> = SparseArray()
    
    /**
     * Passed to each single-indicator update, so a per-agent change can take the team-wide state
     * into account.
     */
    private var teamOnline: Boolean = true

    /**
     * Empties only the lookup. Views already added stay in parentLayout until the caller removes
     * them.
     */
    fun clear() {
        onlinerViews.clear()
    }

    /**
     * Only indicators created after this call get the new colors, because colors are applied in
     * createOnliner.
     */
    fun setColors(borderColor: Int, textColor: Int) {
        this.borderColor = borderColor
        this.textColor = textColor
    }

    fun showOnlinerAt(view: View?, position: Int) {
        // Runs later on the parent's thread, so the avatar's measuredWidth and margins are read
        // then rather than at call time.
        parentLayout.post {
            addOnliner(view, position)
        }
    }

    private fun createOnliner(view: View?): HCOnlineView {
        val onliner = HCOnlineView(context).apply {
            id = View.generateViewId()
            tag = "HCOnliner"
            setColors(mainColor, borderColor, textColor)

            if (view != null) {
                // The avatar must carry margin-based layout params, or this cast throws.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                val size = context.getDimensionPx(R.dimen.hc_onliner_size)

                // The onliner sits over the right part of the avatar it belongs to
                layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP).apply {
                    // For example, a leftMargin of 40 and a measuredWidth of 40 give 40 + 25 (from
                    // 25.6) = 65.
                    val l = params.leftMargin + (view.measuredWidth.toDouble() * 3.2 / 5).toInt()
                    setMargins(l, context.dpToPx(0), 0, 0)
                }
            } else {
                // With no avatar, the indicator keeps no position of its own and is still added
                // and stored.
                SyneVikLogger.log(HCAgentsOnlinerView::class.java.simpleName, "parentView is null")
            }
        }
        return onliner
    }

    private fun addOnliner(view: View?, position: Int) {
        val onliner = createOnliner(view)
        onlinerViews.put(position, onliner)
        parentLayout.addView(onliner)
    }

    fun setAllOnline(isOnline: Boolean) {
        teamOnline = isOnline
        // With an empty map, only the flag changes.
        onlinerViews.forEach { _, onlineView ->
            if (isOnline) {
                onlineView.refreshVisibility()
            } else {
                onlineView.animateHide()
            }
        }
    }

    fun setOnlineAt(isOnline: Boolean, position: Int) {
        // An unknown position, such as -1, finds no indicator and does nothing.
        onlinerViews[position]?.setOnline(isOnline, teamOnline)
    }

    companion object
}
