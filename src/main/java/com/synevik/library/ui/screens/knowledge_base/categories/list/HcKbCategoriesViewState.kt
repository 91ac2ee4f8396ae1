package com.synevik.library.ui.screens.knowledge_base.categories.list

/** What the categories list (or its search) shows: loading, the loaded data or the failure. */
internal sealed class HcKbCategoriesViewState {
    object Loading : HcKbCategoriesViewState()
    object Loaded : HcKbCategoriesViewState()
    class Error(val exception: Exception) : HcKbCategoriesViewState()
}
