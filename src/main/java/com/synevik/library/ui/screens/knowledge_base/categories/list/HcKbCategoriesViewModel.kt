/*
 * Runs the knowledge-base categories screen. loadCategories and search each make one repository
 * call inside a coroutine started by the base class's launch. They publish the outcome through
 * three LiveData streams. Before each call the state stream is posted Loading. After the data is
 * posted it becomes Loaded, or Error with the caught exception if the call fails.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.ui.models.knowledge_base.KbCategory
import com.synevik.library.ui.models.knowledge_base.KbSearchItem
import kotlinx.coroutines.launch

internal class HcKbCategoriesViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    val stateLiveData = MutableLiveData<HcKbCategoriesViewState>()
    val categoriesLiveData = MutableLiveData<List<KbCategory>>()
    val searchResultsLiveData = MutableLiveData<List<KbSearchItem>>()

    /** The application's setting: whether the knowledge base offers its search. */
    fun isSearchEnabled() = repository.isKbSearchEnabled

    /**
     * Being signed in means only that the repository holds a knowledge-base token; the token's
     * value is not checked.
     */
    fun isSignedIn() = repository.kbToken != null

    fun loadCategories() {
        launch {
            try {
                stateLiveData.postValue(HcKbCategoriesViewState.Loading)
                categoriesLiveData.postValue(repository.getKbCategories())
                stateLiveData.postValue(HcKbCategoriesViewState.Loaded)
            } catch (ex: Exception) {
                // A failed load leaves categoriesLiveData with whatever list it last held.
                stateLiveData.postValue(HcKbCategoriesViewState.Error(ex))
            }
        }
    }

    fun search(query: String) {
        launch {
            try {
                stateLiveData.postValue(HcKbCategoriesViewState.Loading)
                searchResultsLiveData.value = repository.searchKb(query)
                stateLiveData.postValue(HcKbCategoriesViewState.Loaded)
            } catch (ex: Exception) {
                // On failure the results are reset to an empty list, so observers drop the results
                // of an earlier query.
                searchResultsLiveData.value = emptyList()
                stateLiveData.postValue(HcKbCategoriesViewState.Error(ex))
            }
        }
    }
}
