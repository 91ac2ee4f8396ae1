package com.synevik.library.utils.bottom_menu

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A bottom menu: its model (title and items) and the listener of a chosen item. */
object BottomMenuController {
    /** True while a bottom menu is on screen, so a second one is not stacked on it. */
    @Volatile
    internal var shown = false

    fun isShown() = shown

    @Parcelize
    class Menu(val title: String?, val items: List<BottomMenuDataItem>?) : Parcelable {
        class Builder {
            private var title: String? = null
            private var items: List<BottomMenuDataItem>? = null

            fun title(title: String?) = apply { this.title = title }
            fun setDataItems(items: List<BottomMenuDataItem>) = apply { this.items = items }
            fun build() = Menu(title, items)
        }
    }

    interface Listener {
        fun onItemClick(position: Int, action: BottomMenuDataItem.Action)
    }
}
