package com.synevik.library.ui.screens.knowledge_base.base

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * A knowledge-base article opened from the chat (in its bottom sheet). Only what the chat screen
 * needs to open it and to take its links; the article screen itself belongs to the knowledge-base
 * screens.
 */
internal open class HcKbBaseArticleFragment : Fragment() {

    /** Implemented by the screen that opens articles: links tapped in an article. */
    interface Listener {
        fun onLinkClick(text: String?)
    }

    companion object {
        const val ARG_ARTICLE_ID = "article_id"

        fun newInstance(articleId: Int) = HcKbBaseArticleFragment().apply { arguments = bundleOf(ARG_ARTICLE_ID to articleId) }
    }
}
