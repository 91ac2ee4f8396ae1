/*
 * Shows knowledge-base categories as themed cards in a RecyclerView and reports taps through its
 * Listener. setItems replaces the whole list and redraws it. onBindViewHolder then hands each
 * category, the shared theme and the listener to a Holder, which fills one card. As a
 * MarginItemDecoration.Listener, the adapter also supplies each row's bottom margin. This comes
 * from a dimension resource, except for the last row when hasBottomMargin is set.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.ItemHckbCategoryBinding
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.views.divider.MarginItemDecoration
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class CategoriesAdapter(
        private val context: Context,
        private val hasBottomMargin: Boolean,
        private val theme: HCTheme.CardTitleDescriptionTheme,
        private val listener: Listener
) : RecyclerView.Adapter<CategoriesAdapter.Holder>(), MarginItemDecoration.Listener {

    interface Listener {
        fun onCategoryClick(category: KbCategory)
    }

    /**
     * Read once at construction, in pixels, and used for every row except a final row that gets
     * the larger margin.
     */
    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
    private val items = mutableListOf<KbCategory>()

    /**
     * The elements are copied into items, so later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged rebinds every visible row.
     */
    fun setItems(data: List<KbCategory>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hckb_category, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position], theme, listener)
    }

    // The last item gets a larger margin when requested
    override fun getBottomMargin(position: Int) =
            if (hasBottomMargin && position == itemCount - 1) context.dpToPx(28)
            else itemMargin

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemHckbCategoryBinding.bind(itemView)

        /**
         * Gives the card a 2 dp margin on every side and returns the card. The card's layout
         * params must be MarginLayoutParams, or the cast throws.
         */
        private fun setupCardMargins(): HcOptRoundCardView = binding.card.apply {
            val margin = itemView.context.dpToPx(2)

            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(margin, margin, margin, margin)
        }

        fun bind(
                item: KbCategory,
                theme: HCTheme.CardTitleDescriptionTheme,
                listener: Listener
        ) {
            setupCardMargins()
            binding.run {
                card.roundAllCorners()

                // Tints the indicator's background drawable with the title accent colour. SRC_IN
                // keeps the drawable's shape and replaces its colour.
                indicator.background
                        .setColorFilter(PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN))

                title.run {
                    text = item.title
                    setTextColor(theme.titleAccentColor)
                }

                description.run {
                    text = item.description
                    // A null, empty or whitespace-only description hides the view and frees its
                    // space, so the card shrinks to the title.
                    visibility = if (item.description.isNullOrBlank()) View.GONE else View.VISIBLE
                    setTextColor(theme.descriptionColor)
                }

                card.setCardBackgroundColor(theme.backgroundColor)

                // The whole row is clickable. The listener is set again on every bind, so a
                // recycled holder always reports the category it currently shows.
                root.setOnClickListener { listener.onCategoryClick(item) }
            }
        }
    }

    class Theme
}
