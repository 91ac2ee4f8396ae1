package com.synevik.library.ui.screens.knowledge_base.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.ui.models.knowledge_base.KbArticle
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import kotlinx.coroutines.launch

/**
 * An article: loaded in the knowledge base's article language (set from the KB config), its view
 * reported once, rated by the customer, and re-read in another language the article exists in.
 */
internal open class HcKbBaseArticleViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    val stateLiveData = MutableLiveData<HcKbArticleViewState>()
    val articleLiveData = MutableLiveData<KbArticle>()
    /** The grade the customer gave, once the server took it. */
    val ratingLiveData = MutableLiveData<Int?>()

    var articleId = -1
        private set

    fun loadArticle(id: Int) {
        articleId = id
        launch {
            stateLiveData.value = HcKbArticleViewState.Loading
            try {
                repository.getKnowledgeBaseConfig()
                val article = repository.getKbArticle(id)
                articleLiveData.value = article
                ratingLiveData.value = article.userRating
                stateLiveData.value = HcKbArticleViewState.Loaded
                repository.updateArticleViewers(id, article.isLocalized)
            } catch (e: Exception) {
                stateLiveData.value = HcKbArticleViewState.Error(e)
            }
        }
    }

    /** The language the articles are asked in (the article is missing in it when not localized). */
    fun currentLanguage() = KbConfigData.Language(repository.articleLocale)

    fun rate(grade: Int) {
        val article = articleLiveData.value ?: return
        launch {
            if (repository.rateArticle(article.id, grade, article.isLocalized)) {
                article.setRating(grade)
                ratingLiveData.value = grade
            }
        }
    }

    fun changeLanguage(language: KbConfigData.Language) {
        repository.setArticleLocale(language.code)
        loadArticle(articleId)
    }
}
