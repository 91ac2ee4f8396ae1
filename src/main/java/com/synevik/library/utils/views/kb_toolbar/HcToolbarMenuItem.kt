/*
 * Describes one entry of an HcToolbarSimple menu: the id reported on click, its icon, an optional
 * string shown as a toast on long press, an optional tint overriding the toolbar's computed tint,
 * badge visibility and whether tinting applies.
 */
package com.synevik.library.utils.views.kb_toolbar

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.synevik.library.R

class HcToolbarMenuItem(
    val itemId: Int,
    @DrawableRes val iconRes: Int,
    @StringRes val longPressValue: Int? = null,
    /**
     * Когда [tintColor] == `null`, будет использоваться сгенерированное значение.
     */
    @ColorInt val tintColor: Int? = null,
    val badgeVisible: Boolean = false,
    val tinted: Boolean = true
) {

    companion object {

        fun createSearchItem() = HcToolbarMenuItem(
            itemId = HcToolbarSimple.ITEM_ID_SEARCH,
            iconRes = R.drawable.hc_ic_search
        )

        /**
         * The close item keeps its icon's own colours, because untinted items get no colour
         * filter.
         */
        fun createCloseItem() = HcToolbarMenuItem(
            itemId = HcToolbarSimple.ITEM_ID_CLOSE,
            iconRes = R.drawable.hc_ic_close,
            tinted = false
        )

        fun createHomeItem() = HcToolbarMenuItem(
            itemId = HcToolbarSimple.ITEM_ID_HOME,
            iconRes = R.drawable.hc_ic_home
        )

    }

}
