/*
 * Lists knowledge-base search results as cards in a RecyclerView, headed by a row with the result
 * count. setItems puts KbSearchItem.Header in front of the results. Position 0 is therefore the
 * header (view type 0), and every later position is a result card (view type 1).
 * onCreateViewHolder and onBindViewHolder both switch on that type. HeaderHolder prints the number
 * of results, while Holder fills the title, description and icon by the result's kind and forwards
 * taps to the Listener. Bottom margins come from a dimension resource, with a larger margin for
 * the last row when hasBottomMargin is set.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.ItemHckbSearchItemBinding
import com.synevik.library.ui.models.knowledge_base.KbSearchItem
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.recycler_view.getViewType
import com.synevik.library.utils.views.divider.MarginItemDecoration

internal class SearchAdapter(
        private val context: Context,
        private val hasBottomMargin: Boolean,
        private val theme: HCTheme.CardTitleDescriptionTheme,
        private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MarginItemDecoration.Listener {

    interface Listener {
        fun onItemClick(searchItem: KbSearchItem)
    }

    /**
     * Read once at construction, in pixels, and used for every row except a final row that gets
     * the larger margin.
     */
    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_search_item_margin)
    private val items = mutableListOf<KbSearchItem>()

    /**
     * An empty result still gives one row, the header, which is then bound with a count of 0.
     */
    fun setItems(data: List<KbSearchItem>) {
        items.clear()
        items.addAll(data)
        // The header with the result count always comes first
        items.add(0, KbSearchItem.Header)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when (viewType) {
                1 -> Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hckb_search_item, parent, false))
                else -> HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hckb_search_header, parent, false))
            }

    override fun getItemCount() = items.size

    /**
     * The type depends only on the position, not on the item, which matches the header that
     * setItems places at index 0.
     */
    override fun getItemViewType(position: Int) =
            when (position) {
                0 -> 0
                else -> 1
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header's count is items.lastIndex, the size without the header. With three results,
        // items holds four entries and the header shows 3.
        when (holder.getViewType()) {
            1 -> (holder as Holder).bind(items[position], theme, listener)
            else -> (holder as HeaderHolder).bindCount(items.lastIndex, theme)
        }
    }

    // The last item gets a larger margin when requested
    override fun getBottomMargin(position: Int) =
            if (hasBottomMargin && position == itemCount - 1) context.dpToPx(26)
            else itemMargin

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemHckbSearchItemBinding.bind(itemView)

        /**
         * Sets the title and description, hiding the description when the body is null or blank.
         * The apply block makes the description view the return value.
         */
        fun bindText(
                titleText: CharSequence,
                bodyText: CharSequence? = null
        ): AppCompatTextView = binding.run {
            title.text = titleText

            description.apply {
                text = bodyText
                visibility = if (bodyText.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }

        private fun setIcon(@DrawableRes icon: Int) {
            binding.icon.setImageResource(icon)
        }

        fun bind(
                item: KbSearchItem,
                theme: HCTheme.CardTitleDescriptionTheme,
                listener: Listener
        ) {
            // Each kind takes its text from its own model and gets its own icon. Sections pass
            // only a name, so their description is hidden. Any other kind keeps the text and icon
            // from the holder's previous binding.
            when (item) {
                is KbSearchItem.Category -> {
                    bindText(item.category.title, item.category.description)
                    setIcon(R.drawable.ic_hckb_category)
                }
                is KbSearchItem.Section -> {
                    bindText(item.section.name)
                    setIcon(R.drawable.ic_hckb_section)
                }
                is KbSearchItem.Article -> {
                    bindText(item.article.title, item.article.description)
                    setIcon(R.drawable.ic_hckb_article)
                }
                else -> {}
            }

            binding.title.setTextColor(theme.titleAccentColor)
            binding.description.setTextColor(theme.descriptionColor)
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            // The icon is tinted with the plain title colour, not the accent colour used for the
            // title text.
            binding.icon.setColorFilter(PorterDuffColorFilter(theme.titleColor, PorterDuff.Mode.SRC_IN))

            // The listener is set again on every bind, so a recycled holder reports the result it
            // currently shows.
            binding.root.setOnClickListener { listener.onItemClick(item) }
        }
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * count both selects the plural form and fills the format argument, so the text contains
         * the number itself.
         */
        fun bindCount(count: Int, theme: HCTheme.CardTitleDescriptionTheme) = itemView.findViewById<TextView>(R.id.search_results_count).run {
            text = context.resources.getQuantityString(R.plurals.hckb_search_results, count, count)
            setTextColor(theme.titleColor)
        }
    }

    companion object
}
