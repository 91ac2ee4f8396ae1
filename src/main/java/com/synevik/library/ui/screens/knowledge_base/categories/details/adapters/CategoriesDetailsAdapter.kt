/*
 * Shows a category's detail blocks in a RecyclerView as a header, section cards, article rows and
 * section footers, with some articles folded away until a footer is tapped. setData splits the
 * incoming blocks into the visible list and per-section hidden lists. The footer click handler
 * inserts or removes a section's hidden blocks in place, then refreshes the footer through a
 * partial-bind payload. sectionPositions records which sections are open. Binding, clicks and the
 * item-decoration callbacks for inset and spacing all read the one blocks list by adapter
 * position.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.details.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.ItemHckbArticleBinding
import com.synevik.library.databinding.ItemHckbCategoryHeaderBinding
import com.synevik.library.databinding.ItemHckbCategorySectionFooterBinding
import com.synevik.library.databinding.ItemHckbCategorySectionHeaderBinding
import com.synevik.library.ui.models.knowledge_base.CategoryDetailBlock
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.views.divider.InsetItemDecoration
import com.synevik.library.utils.views.divider.MarginItemDecoration
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * showBottomPadding adds extra space under the final row. listener gets article clicks, while
 * footer clicks stay inside the adapter through innerListener.
 */
internal class CategoriesDetailsAdapter(
    private val context: Context,
    private val showBottomPadding: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    MarginItemDecoration.Listener,
    InsetItemDecoration.Listener {

    /**
     * These ids are compared directly with CategoryDetailBlock.type, so block types are expected
     * to use these values; any other type renders as an article row.
     */
    companion object {
        private const val HEADER = 0
        private const val SECTION = 1
        private const val ARTICLE = 2
        private const val FOOTER = 3
    }

    /**
     * One pixel size shared by section insets, first-article insets, footer spacing and article
     * card margins.
     */
    private val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.hckb_category_spacing)

    /**
     * Rows shown now, in adapter-position order; it grows and shrinks as sections expand and
     * collapse.
     */
    private val blocks = mutableListOf<CategoryDetailBlock>()
    /**
     * Hidden blocks per section id, filled by groupBlocks and inserted again on each expand.
     */
    private val sectionBlocks = mutableMapOf<Int, List<CategoryDetailBlock>>()

    // Section id to the position its hidden blocks were inserted at; -1 while collapsed
    private val sectionPositions = mutableMapOf<Int, Int>()
    /**
     * Built once, so every footer shares the same expand and collapse handler.
     */
    private val innerListener: InnerListener = getInnerListener()

    /**
     * The visible list is cleared here; groupBlocks then refills it and triggers a full refresh.
     */
    fun setData(data: List<CategoryDetailBlock>) {
        blocks.clear()
        groupBlocks(data)
    }

    /**
     * Linear scan that returns the adapter position of the first section row for topicId, or -1
     * when there is none. The result shifts whenever a section above it expands or collapses.
     */
    fun findSectionPosition(topicId: Int): Int {
        blocks.forEachIndexed { i, b ->
            if (b.type == SECTION && b.topicId == topicId) return i
        }
        return -1
    }

    override fun getItemCount(): Int = blocks.size

    /**
     * The block type doubles as the view type, so onCreateViewHolder receives the same ids.
     */
    override fun getItemViewType(position: Int): Int = blocks[position].type

    /**
     * On a full bind, each footer reads its section's current expanded state, so a recycled footer
     * shows the right label.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = blocks[position]
        when (holder) {
            is HeaderHolder -> holder.bind(item, theme)
            is HeaderSectionHolder -> holder.bind(item, theme, listener)
            is FooterHolder -> holder.bind(item, theme, isSectionExpanded(item.sectionId), innerListener)
            is ArticleHolder -> holder.bind(item, theme, listener)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // The super call runs the full bind first, so the payload only swaps the footer label on
        // top of it. Other holders, and payloads that are not a Payload, get just the full bind.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            return
        }

        when (holder) {
            is FooterHolder -> {
                val payload = payloads.filterIsInstance<Payload>().firstOrNull() ?: return
                if (isSectionExpanded(payload.sectionId)) {
                    holder.showDefaultText()
                } else {
                    holder.showCount(payload.position)
                }
            }
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER -> {
                val view = inflater.inflate(R.layout.item_hckb_category_header, parent, false)
                HeaderHolder(view)
            }
            SECTION -> {
                val view = inflater.inflate(R.layout.item_hckb_category_section_header, parent, false)
                HeaderSectionHolder(view)
            }
            ARTICLE -> {
                val view = inflater.inflate(R.layout.item_hckb_article, parent, false)
                ArticleHolder(view)
            }
            FOOTER -> {
                val view = inflater.inflate(R.layout.item_hckb_category_section_footer, parent, false)
                FooterHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_hckb_article, parent, false)
                ArticleHolder(view)
            }
        }
    }

    /**
     * Sections are inset, and so is every article except the last of its group. Headers, footers
     * and last articles are not inset.
     */
    override fun isInsetAt(position: Int): Boolean {
        val block = blocks.getOrNull(position) ?: return false
        return when (block.type) {
            SECTION -> true
            ARTICLE -> !block.isLast
            else -> false
        }
    }

    /**
     * Example with spacing S: a section row gets S, the first article of a group gets S, and
     * middle and last articles get 0.
     */
    override fun getItemInset(position: Int): Int {
        val block = blocks.getOrNull(position)
        return when (block?.type) {
            SECTION -> spacing
            ARTICLE -> if (blocks[position].isFirst) spacing else 0
            else -> 0
        }
    }

    /**
     * The footer check comes first, so a footer that is also the last row gets spacing rather than
     * the 14dp bottom padding.
     */
    override fun getItemSpacing(position: Int): Int {
        val block = blocks.getOrNull(position)
        return when {
            block?.type == FOOTER -> spacing
            showBottomPadding && position == itemCount - 1 -> context.dpToPx(14)
            else -> context.dpToPx(1)
        }
    }

    /**
     * The footer's adapter position is the insertion point, so hidden blocks land just above the
     * footer and the footer moves down by the section size.
     */
    private fun getInnerListener(): InnerListener = object : InnerListener {
        override fun onInnerItemClick(position: Int, item: CategoryDetailBlock) {
            val expanded = isSectionExpanded(item.sectionId)
            val payload = Payload(item.sectionId, item.hiddenCount)
            if (expanded) {
                hideHidden(item.sectionId, payload)
                // The state is updated after the notify calls. RecyclerView rebinds on its next
                // layout pass, so the footer's payload bind already reads the new state.
                sectionPositions[item.sectionId] = -1
            } else {
                insertSectionItems(position, item.sectionId, payload)
                // Any non-negative value marks the section expanded, because isSectionExpanded
                // reads only the sign.
                sectionPositions[item.sectionId] = position
            }
        }
    }

    // Hidden blocks are kept aside per section and only shown once their section is expanded
    private fun groupBlocks(data: List<CategoryDetailBlock>) {
        // Each run of consecutive hidden blocks is gathered under the sectionId of its first block
        // and stored once the next visible block arrives. Example: for [H, S, A, X1, X2, F] with
        // X1 and X2 hidden in section 7, blocks becomes [H, S, A, F], sectionBlocks[7] becomes
        // [X1, X2], and the section starts collapsed.
        var sectionId = -1
        var isSectionPending = false
        var section = mutableListOf<CategoryDetailBlock>()
        data.forEach { block ->
            if (!block.isHidden) {
                if (isSectionPending) {
                    sectionBlocks[sectionId] = section
                    sectionPositions[sectionId] = -1
                    sectionId = -1
                    isSectionPending = false
                }
                blocks.add(block)
            } else {
                if (!isSectionPending) {
                    section = mutableListOf()
                    sectionId = block.sectionId
                    isSectionPending = true
                }
                section.add(block)
            }
        }
        // The whole list was replaced, so it gets one full refresh rather than range
        // notifications.
        notifyDataSetChanged()
    }

    private fun hideHidden(sectionId: Int, payload: Payload) {
        val section = sectionBlocks[sectionId] ?: return
        // The range starts where the section's hidden blocks sit now: the position stored at
        // expansion is stale once a section above was expanded or collapsed.
        val position = blocks.indexOfFirst { it.sectionId == sectionId && it.isHidden }.takeIf { it >= 0 } ?: return
        blocks.removeAll { it.sectionId == sectionId && it.isHidden }
        // Example: hidden rows at 4 and 5 with the footer at 6. Removing two rows moves the footer
        // to 4, which is the position the payload update targets.
        notifyItemRangeRemoved(position, section.size)
        notifyItemChanged(position, payload)
    }

    /**
     * Called only while the section is collapsed, because the click handler checks expansion
     * first.
     */
    private fun insertSectionItems(position: Int, sectionId: Int, payload: Payload) {
        val section = sectionBlocks[sectionId] ?: return
        blocks.addAll(position, section)
        notifyItemRangeInserted(position, section.size)
        // Example: footer at 4 and two hidden rows inserted there; the footer is now at 6 and
        // receives the payload.
        notifyItemChanged(position + section.size, payload)
    }

    /**
     * A section that is missing from the map counts as collapsed.
     */
    private fun isSectionExpanded(sectionId: Int): Boolean = (sectionPositions[sectionId] ?: -1) >= 0

    internal interface Listener {
        fun onItemClick(item: CategoryDetailBlock)
    }

    /**
     * Carries a section id and that section's hidden count to the footer's partial bind.
     */
    internal class Payload(
        val sectionId: Int,
        val position: Int
    )

    internal interface InnerListener {
        fun onInnerItemClick(position: Int, item: CategoryDetailBlock)
    }

    internal class HeaderHolder(
        itemView: View
    ) : ViewHolder(itemView) {

        private val binding: ItemHckbCategoryHeaderBinding = ItemHckbCategoryHeaderBinding.bind(itemView)

        fun bind(item: CategoryDetailBlock, theme: HCTheme.CardTitleDescriptionTheme) {
            binding.title.text = item.title
            binding.title.setTextColor(theme.titleColor)
            binding.description.text = item.description
            // The description view is hidden when the text is null or blank.
            binding.description.isVisible = !item.description.isNullOrBlank()
            binding.description.setTextColor(theme.descriptionColor)
        }
    }

    internal class HeaderSectionHolder(
        itemView: View
    ) : ViewHolder(itemView) {

        private val binding: ItemHckbCategorySectionHeaderBinding = ItemHckbCategorySectionHeaderBinding.bind(itemView)

        fun bind(
            item: CategoryDetailBlock,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: Listener
        ) {
            binding.title.text = item.title
            binding.title.setTextColor(theme.titleColor)
            val drawable = binding.indicator.background
            // SRC_IN tints the indicator background with the accent colour while keeping its
            // shape.
            drawable.colorFilter = PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            binding.card.setTopStyle()
        }
    }

    internal class FooterHolder(
        itemView: View
    ) : ViewHolder(itemView) {

        private val binding: ItemHckbCategorySectionFooterBinding = ItemHckbCategorySectionFooterBinding.bind(itemView)

        fun showDefaultText() {
            binding.label.text = binding.root.context.getString(R.string.hckb_section_expanded)
        }

        /**
         * The count is used both as the plural selector and as the format argument.
         */
        fun showCount(position: Int) {
            binding.label.text = binding.root.context.resources.getQuantityString(
                R.plurals.hckb_section_hidden_articles,
                position,
                position
            )
        }

        fun bind(
            item: CategoryDetailBlock,
            theme: HCTheme.CardTitleDescriptionTheme,
            expanded: Boolean,
            listener: InnerListener
        ) {
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            binding.card.setBottomStyle()
            binding.label.setTextColor(theme.descriptionColor)

            if (expanded) {
                showDefaultText()
            } else {
                showCount(item.hiddenCount)
            }

            // bindingAdapterPosition is read when the click happens, not at bind time, so the
            // insert index stays correct after rows above have moved.
            binding.root.setOnClickListener {
                listener.onInnerItemClick(bindingAdapterPosition, item)
            }
        }
    }

    internal class ArticleHolder(
        itemView: View
    ) : ViewHolder(itemView) {

        private val binding: ItemHckbArticleBinding = ItemHckbArticleBinding.bind(itemView)

        fun bind(
            item: CategoryDetailBlock,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: Listener
        ) {
            binding.title.text = item.title
            binding.title.setTextColor(theme.titleAccentColor)
            binding.description.text = item.description
            binding.description.isVisible = !item.description.isNullOrBlank()
            binding.description.setTextColor(theme.descriptionColor)
            // The first article of a group gets the top style and the rest get the middle style.
            // Corners then round the top for the first article and the bottom for the last, so a
            // lone article is rounded at both ends.
            if (!item.isFirst) {
                binding.card.setMiddleStyle()
            } else {
                binding.card.setTopStyle()
            }
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            applyCardMargins(binding.card, item)
            binding.card.setCorners(item.isFirst, item.isFirst, item.isLast, item.isLast)
            binding.root.setOnClickListener {
                listener.onItemClick(item)
            }
        }

        private fun applyCardMargins(card: HcOptRoundCardView, item: CategoryDetailBlock) {
            // Horizontal margins are always applied; vertical ones only at a group's ends. The
            // cast throws if the card's layout params are not MarginLayoutParams.
            val margin = card.context.resources.getDimensionPixelSize(R.dimen.hckb_category_spacing)
            val topMargin = if (item.isFirst) margin else 0
            val bottomMargin = if (item.isLast) margin else 0
            val params = card.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(margin, topMargin, margin, bottomMargin)
        }
    }
}
