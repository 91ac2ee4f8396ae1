/*
 * Loads one category's blocks by the category id in its arguments and lists them in a themed
 * RecyclerView. A placeholder covers the loading, empty and error states. When the arguments also
 * carry a section id, that section's header is scrolled to the top once the data arrives. Tapping
 * an article opens HcKbArticleFragment on the back stack, and home pops back.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.ui.models.knowledge_base.CategoryDetailBlock
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleFragment
import com.synevik.library.ui.screens.knowledge_base.categories.details.adapters.CategoriesDetailsAdapter
import com.synevik.library.ui.screens.knowledge_base.kbCardTheme
import com.synevik.library.ui.screens.knowledge_base.openKbScreen
import com.synevik.library.utils.views.divider.InsetItemDecoration
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import com.synevik.library.utils.views.placeholder.HcPlaceholderView
import org.koin.androidx.viewmodel.ext.android.viewModel

/** A category: its header, its sections (each with "N more articles") and its own articles. */
internal class HcKbCategoryDetailsFragment : BaseFragment(), CategoriesDetailsAdapter.Listener {

    private val viewModel: HcKbCategoryDetailsViewModel by viewModel()

    private lateinit var toolbar: HcToolbarSimple
    private lateinit var list: RecyclerView
    private lateinit var placeholder: HcPlaceholderView
    private lateinit var adapter: CategoriesDetailsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hckb_category_details, container, false)

    override fun initViews() {
        val view = requireView()
        toolbar = view.findViewById(R.id.hckb_toolbar)
        list = view.findViewById(R.id.hckb_list)
        placeholder = view.findViewById(R.id.hckb_placeholder)

        toolbar.title = getString(R.string.hckb_title)
        toolbar.onHomeClick = { parentFragmentManager.popBackStack() }

        // This fragment is the adapter's listener, so article taps come back through onItemClick.
        adapter = CategoriesDetailsAdapter(requireContext(), true, theme().kbCardTheme(), this)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The divider colour is the secondary colour derived from the chat area background.
        list.addItemDecoration(InsetItemDecoration(theme().getSecondaryColor(theme().theme().chatArea.backgroundColor)))
        // Loads only when no blocks are held, so a recreated view reuses the data the view model
        // kept.
        if (viewModel.detailsLiveData.value == null) viewModel.getCategoryDetails(requireArguments().getInt(ARG_CATEGORY_ID))
    }

    override fun applyTheme() {
        toolbar.applyTheme(theme())
        placeholder.applyTheme(theme())
        requireView().setBackgroundColor(theme().theme().chatArea.additionalMessagesBackgroundColor)
    }

    override fun onBindLiveData() {
        // Runs on every delivery of the blocks, including redelivery after the view is recreated,
        // so the scroll to the section repeats each time.
        viewModel.detailsLiveData.observe(viewLifecycleOwner) { blocks ->
            adapter.setData(blocks)
            // Opened from a section's search result: that section's header comes to the top.
            val position = adapter.findSectionPosition(requireArguments().getInt(ARG_SECTION_ID))
            // A negative position leaves the list where it is; the default section id -1 is passed
            // through the same lookup.
            if (position >= 0) (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
        // Loading shows the spinner. Loaded hides the placeholder, while LoadedEmpty and Error
        // each replace it with their own message text.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            placeholder.setLoading(state == HcKbCategoryDetailsViewState.Loading)
            when (state) {
                HcKbCategoryDetailsViewState.Loading -> Unit
                HcKbCategoryDetailsViewState.Loaded -> placeholder.hide()
                HcKbCategoryDetailsViewState.LoadedEmpty -> placeholder.showTextRes(R.string.hckb_empty)
                is HcKbCategoryDetailsViewState.Error -> placeholder.showTextRes(R.string.hckb_load_error)
            }
        }
    }

    /** An article was tapped. */
    override fun onItemClick(item: CategoryDetailBlock) = openKbScreen(HcKbArticleFragment.newInstance(item.uid))

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_SECTION_ID = "section_id"

        // sectionId defaults to -1, which opens the category without a target section.
        fun newInstance(categoryId: Int, sectionId: Int = -1) = HcKbCategoryDetailsFragment().apply {
            arguments = bundleOf(ARG_CATEGORY_ID to categoryId, ARG_SECTION_ID to sectionId)
        }
    }
}
