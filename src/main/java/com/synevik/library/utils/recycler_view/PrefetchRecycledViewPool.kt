package com.synevik.library.utils.recycler_view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Creates view holders ahead of the first layout, so the chat opens without inflating each row then. */
interface HolderPrefetcher {
    fun prefetch(holderType: Int, spanSize: Int, onPrefetch: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder)
}

/** The view type a holder was created for (RecyclerView keeps it in a package-private field). */
fun RecyclerView.ViewHolder.getViewType(): Int = itemViewType

private fun RecyclerView.ViewHolder.setViewType(type: Int) {
    RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType").apply { isAccessible = true }.setInt(this, type)
}

class PrefetchRecycledViewPool(context: Context, private val scope: CoroutineScope) :
    RecyclerView.RecycledViewPool(), HolderPrefetcher {

    private val parent: ViewGroup = FrameLayout(context)

    /** Resets the pool before a prefetch pass. */
    fun prepare() {
        clear()
    }

    override fun prefetch(holderType: Int, spanSize: Int, onPrefetch: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder) {
        setMaxRecycledViews(holderType, spanSize)
        scope.launch {
            if (getRecycledViewCount(holderType) == 0) {
                putRecycledView(onPrefetch(parent, holderType).apply { setViewType(holderType) })
            }
        }
    }
}
