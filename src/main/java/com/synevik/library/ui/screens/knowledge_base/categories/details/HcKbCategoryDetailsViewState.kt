package com.synevik.library.ui.screens.knowledge_base.categories.details

/** What a category's screen shows: loading, its blocks, nothing to show, or the failure. */
internal sealed class HcKbCategoryDetailsViewState {
    object Loading : HcKbCategoryDetailsViewState()
    object Loaded : HcKbCategoryDetailsViewState()
    object LoadedEmpty : HcKbCategoryDetailsViewState()
    class Error(val exception: Exception) : HcKbCategoryDetailsViewState()
}
