package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.repository.Repository
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleViewModel
import kotlinx.coroutines.launch

/** The article of the knowledge-base screens: the base article plus the customer's flag on it. */
internal class HcKbArticleViewModel(context: Context, repository: Repository) : HcKbBaseArticleViewModel(context, repository) {

    val flaggedLiveData = MutableLiveData(false)

    /** The flag changes once the server took it. */
    fun toggleFlag() {
        val flagged = flaggedLiveData.value != true
        launch {
            try {
                repository.setArticleFlag(articleId, flagged)
                flaggedLiveData.value = flagged
            } catch (e: Exception) {
                // refused: the flag stays as it was
            }
        }
    }
}
