package com.synevik.library.utils.screen_helpers

import androidx.fragment.app.Fragment
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment

/** Shows the knowledge-base article [articleId] in [containerId] of this fragment, on its back stack. */
internal fun Fragment.openKbArticle(containerId: Int, articleId: Int) {
    childFragmentManager.beginTransaction()
        .replace(containerId, HcKbBaseArticleFragment.newInstance(articleId))
        .addToBackStack(HcKbBaseArticleFragment::class.java.simpleName)
        .commitAllowingStateLoss()
}
