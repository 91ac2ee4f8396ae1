/*
 * Loads the categories on first creation and lists them. Typing into the search field swaps the
 * list's adapter to the search results, and clearing the field swaps it back. One RecyclerView
 * serves both adapters, and its margin decoration asks whichever adapter is current for each
 * bottom margin. A tap opens a category's details, a section within its category, or an article,
 * each on the back stack. A private category goes to sign-in first unless the user is already
 * signed in.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.ui.models.knowledge_base.KbSearchItem
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleFragment
import com.synevik.library.ui.screens.knowledge_base.categories.details.HcKbCategoryDetailsFragment
import com.synevik.library.ui.screens.knowledge_base.categories.list.adapters.CategoriesAdapter
import com.synevik.library.ui.screens.knowledge_base.categories.list.adapters.SearchAdapter
import com.synevik.library.ui.screens.knowledge_base.kbCardTheme
import com.synevik.library.ui.screens.knowledge_base.openKbScreen
import com.synevik.library.ui.screens.knowledge_base.restrictions.HcKbAuthenticationFragment
import com.synevik.library.utils.views.divider.MarginItemDecoration
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import com.synevik.library.utils.views.placeholder.HcPlaceholderView
import com.synevik.library.utils.views.search_view.SearchFieldView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The knowledge base's first screen: its categories, and the search over categories, sections and
 * articles while the search field holds a query (the application may hide the search).
 */
internal class HcKbCategoriesFragment : BaseFragment(), CategoriesAdapter.Listener, SearchAdapter.Listener {

    private val viewModel: HcKbCategoriesViewModel by viewModel()

    private lateinit var toolbar: HcToolbarSimple
    private lateinit var search: SearchFieldView
    private lateinit var list: RecyclerView
    private lateinit var placeholder: HcPlaceholderView
    private lateinit var categoriesAdapter: CategoriesAdapter
    private lateinit var searchAdapter: SearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hckb_categories, container, false)

    override fun initViews() {
        val view = requireView()
        toolbar = view.findViewById(R.id.hckb_toolbar)
        search = view.findViewById(R.id.hckb_search)
        list = view.findViewById(R.id.hckb_list)
        placeholder = view.findViewById(R.id.hckb_placeholder)

        toolbar.title = getString(R.string.hckb_title)
        // Home closes the screen instead of popping the back stack.
        toolbar.onHomeClick = { close() }

        val cardTheme = theme().kbCardTheme()
        categoriesAdapter = CategoriesAdapter(requireContext(), true, cardTheme, this)
        searchAdapter = SearchAdapter(requireContext(), true, cardTheme, this)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = categoriesAdapter
        // The decoration reads the list's current adapter at layout time, so margins follow the
        // adapter swap. An adapter that is not a MarginItemDecoration.Listener gets 0.
        list.addItemDecoration(MarginItemDecoration(object : MarginItemDecoration.Listener {
            override fun getBottomMargin(position: Int) =
                (list.adapter as? MarginItemDecoration.Listener)?.getBottomMargin(position) ?: 0
        }))

        // Search is hidden when the view model reports it disabled; its hint and text listener are
        // set either way.
        search.isVisible = viewModel.isSearchEnabled()
        search.setHint(R.string.hckb_search_hint)
        search.afterTextChangedListener = { query -> onQuery(query) }
        // Loads only when no categories are held, so a recreated view reuses them.
        if (viewModel.categoriesLiveData.value == null) viewModel.loadCategories()
    }

    override fun applyTheme() {
        toolbar.applyTheme(theme())
        placeholder.applyTheme(theme())
        requireView().setBackgroundColor(theme().theme().chatArea.additionalMessagesBackgroundColor)
    }

    /** An emptied field brings the categories back; a query searches. */
    private fun onQuery(query: String) {
        // A blank query swaps back without sending a request, and hides any placeholder that a
        // search left showing.
        if (query.isBlank()) {
            list.adapter = categoriesAdapter
            placeholder.hide()
        } else {
            // The adapter is not swapped here; it changes only once results arrive.
            viewModel.search(query)
        }
    }

    override fun onBindLiveData() {
        viewModel.categoriesLiveData.observe(viewLifecycleOwner) { categoriesAdapter.setItems(it) }
        viewModel.searchResultsLiveData.observe(viewLifecycleOwner) {
            searchAdapter.setItems(it)
            // Results replace the list only while the field still holds text, so results that
            // arrive after the field was cleared stay off screen.
            if (!search.getText().isNullOrBlank()) list.adapter = searchAdapter
        }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                // The placeholder starts its spinner; it is only hidden once a later state
                // arrives.
                HcKbCategoriesViewState.Loading -> placeholder.setLoading(true)
                // Loaded stops the spinner and hides the placeholder.
                HcKbCategoriesViewState.Loaded -> {
                    placeholder.setLoading(false)
                    placeholder.hide()
                }
                is HcKbCategoriesViewState.Error -> {
                    // Error stops the spinner and shows the load-error text in the placeholder.
                    placeholder.setLoading(false)
                    placeholder.showTextRes(R.string.hckb_load_error)
                }
            }
        }
    }

    /**
     * Passes the category's public flag so openCategory can decide whether sign-in comes first.
     */
    override fun onCategoryClick(category: KbCategory) = openCategory(category.uid, category.isPublic)

    override fun onItemClick(searchItem: KbSearchItem) {
        when (searchItem) {
            is KbSearchItem.Category -> onCategoryClick(searchItem.category)
            // A section's path starts with its category's id.
            is KbSearchItem.Section -> searchItem.section.path.substringBefore('/').toIntOrNull()?.let {
                // For example, a path of "12/34" opens category 12 scrolled to this section, while
                // a first segment that is not a number opens nothing. Sections are opened as
                // public, so they skip the sign-in check.
                openCategory(it, true, searchItem.section.sectionId)
            }
            is KbSearchItem.Article -> openKbScreen(HcKbArticleFragment.newInstance(searchItem.article.id))
            // Header items do nothing on tap.
            KbSearchItem.Header -> Unit
        }
    }

    /** A private category asks for the knowledge-base sign-in first. */
    private fun openCategory(categoryId: Int, isPublic: Boolean, sectionId: Int = -1) {
        val details = HcKbCategoryDetailsFragment.newInstance(categoryId, sectionId)
        // A public category, or any category once the user is signed in, opens its details.
        // Otherwise the sign-in screen receives only the category id, and the section id is
        // dropped.
        openKbScreen(if (isPublic || viewModel.isSignedIn()) details else HcKbAuthenticationFragment.newInstance(categoryId))
    }
}
