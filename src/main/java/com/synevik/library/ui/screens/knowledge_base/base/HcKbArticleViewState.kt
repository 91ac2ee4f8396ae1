package com.synevik.library.ui.screens.knowledge_base.base

/** What the article screen shows: loading, the article, or the failure. */
internal sealed class HcKbArticleViewState {
    object Loading : HcKbArticleViewState()
    object Loaded : HcKbArticleViewState()
    class Error(val exception: Exception) : HcKbArticleViewState()
}
