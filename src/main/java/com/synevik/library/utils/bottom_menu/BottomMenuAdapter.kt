/*
 * Binds bottom-menu entries to rows and hands a tapped entry to the listener. The colours and the
 * optional font come in through the constructor and apply to every row. setItems replaces the
 * whole list and redraws it.
 */
package com.synevik.library.utils.bottom_menu

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R

/** The rows of a bottom menu: an icon and a title per action. */
class BottomMenuAdapter(
    private val itemTintColor: Int,
    private val titleColor: Int,
    private val titleFont: Typeface?,
    private val listener: Listener
) : RecyclerView.Adapter<BottomMenuAdapter.Holder>() {

    interface Listener {
        fun onItemClick(item: BottomMenuDataItem)
    }

    private val items = mutableListOf<BottomMenuDataItem>()

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list
     * don't show until setItems runs again.
     */
    fun setItems(items: List<BottomMenuDataItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hc_bottom_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The title is looked up by the action's ordinal in the hc_menu_actions array, so that
        // array must follow the order of Action's constants; for example OPEN_LINK, the eighth
        // constant, takes entry 7.
        holder.title.text = holder.itemView.context.resources.getStringArray(R.array.hc_menu_actions)[item.action.ordinal]
        holder.title.setTextColor(titleColor)
        // A null font leaves the layout's typeface unchanged.
        titleFont?.let { holder.title.typeface = it }
        holder.icon.setColorFilter(itemTintColor)
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.hc_menu_icon)
        val title: TextView = view.findViewById(R.id.hc_menu_title)
    }
}
