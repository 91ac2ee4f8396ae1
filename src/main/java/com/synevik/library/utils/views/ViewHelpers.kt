// Top-level helpers of package com.synevik.library.utils that only the views use.
package com.synevik.library.utils

import android.view.View
import android.view.ViewTreeObserver

/** Shows every agent as online, whatever the server says (a host or a test may set it). */
var alwaysOnlineOverride = false

fun isAlwaysOnline() = alwaysOnlineOverride

/** Reports the height a view has from its top to its parent's bottom, each time it changes. */
class GlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    private var view: View? = null
    private var onHeight: ((Int) -> Unit)? = null
    private var lastHeight = -1

    fun attach(view: View, onHeight: (Int) -> Unit) {
        detach()
        this.view = view
        this.onHeight = onHeight
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun detach() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        view = null
        onHeight = null
        lastHeight = -1
    }

    override fun onGlobalLayout() {
        val view = view ?: return
        val parent = view.parent as? View ?: return
        val height = parent.height - view.top
        if (height > 0 && height != lastHeight) {
            lastHeight = height
            onHeight?.invoke(height)
        }
    }
}
