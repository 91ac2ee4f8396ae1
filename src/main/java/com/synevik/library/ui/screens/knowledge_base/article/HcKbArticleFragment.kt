/*
 * Extends the base article with a visible toolbar: home pops the back stack, and a flag item
 * toggles the view model's flag. Two menus, one for each flag state, are registered once.
 * flaggedLiveData then picks which menu is shown, so the badge follows the flag the server
 * accepted. Links to other articles open this subclass again, so the toolbar and flag carry over.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment
import com.synevik.library.utils.views.kb_toolbar.HcToolbarMenuItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The article in the knowledge-base screens: the base article under a toolbar with back and the flag. */
internal class HcKbArticleFragment : HcKbBaseArticleFragment() {

    override val viewModel: HcKbArticleViewModel by viewModel()

    override fun initViews() {
        super.initViews()
        toolbar.isVisible = true
        toolbar.title = getString(R.string.hckb_title)
        toolbar.onHomeClick = { parentFragmentManager.popBackStack() }
        // One menu per flag state; the flagged one shows the item's badge.
        toolbar.setMenuItem(MENU_NOT_FLAGGED, flagItem(false), swapMenu = false)
        toolbar.setMenuItem(MENU_FLAGGED, flagItem(true), swapMenu = false)
        // Only the flag item's id reaches the view model; clicks on other ids are ignored.
        toolbar.onMenuItemClick = { if (it == ITEM_FLAG) viewModel.toggleFlag() }
    }

    override fun applyTheme() {
        super.applyTheme()
        toolbar.applyTheme(theme())
    }

    override fun onBindLiveData() {
        super.onBindLiveData()
        viewModel.flaggedLiveData.observe(viewLifecycleOwner) {
            // Runs for the initial false value too, so the unflagged menu shows before any toggle.
            toolbar.showMenu(if (it) MENU_FLAGGED else MENU_NOT_FLAGGED)
        }
    }

    private fun flagItem(flagged: Boolean) =
        HcToolbarMenuItem(ITEM_FLAG, R.drawable.hc_ic_flag, R.string.hckb_flag, badgeVisible = flagged)

    /**
     * Overrides the base so that a linked article opens with the toolbar and flag.
     */
    override fun newArticle(articleId: Int) = newInstance(articleId)

    companion object {
        const val ITEM_FLAG = 300
        private const val MENU_NOT_FLAGGED = 10
        private const val MENU_FLAGGED = 11

        fun newInstance(articleId: Int) = HcKbArticleFragment().apply { arguments = bundleOf(ARG_ARTICLE_ID to articleId) }
    }
}
