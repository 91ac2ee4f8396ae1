/*
 * Loads one knowledge-base category and turns it into the detail blocks a screen shows. Progress
 * goes out on stateLiveData, which moves from Loading to Loaded, LoadedEmpty or Error, while
 * detailsLiveData carries the mapped list. getCategoryDetails does the repository fetch and the
 * CategoryDetailBlockMapper step inside a coroutine.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.details

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.categories.CategoryDetailBlockMapper
import com.synevik.library.ui.models.knowledge_base.CategoryDetailBlock
import kotlinx.coroutines.launch

internal class HcKbCategoryDetailsViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    val stateLiveData = MutableLiveData<HcKbCategoryDetailsViewState>()
    val detailsLiveData = MutableLiveData<List<CategoryDetailBlock>>()

    private var selectedCategoryId: Int = -1

    /**
     * A negative id returns at once and posts no state at all, so an observer sees no Loading and
     * no Error for it.
     */
    fun getCategoryDetails(categoryId: Int) {
        if (categoryId < 0) {
            return
        }
        selectedCategoryId = categoryId
        launch {
            try {
                // postValue can be called from any thread, which is why it is used inside the
                // coroutine rather than setValue.
                stateLiveData.postValue(HcKbCategoryDetailsViewState.Loading)
                val mapper = CategoryDetailBlockMapper()
                val detail = repository.getKbCategory(categoryId)
                val result = mapper.map(detail)
                detailsLiveData.postValue(result)
                if (result.isEmpty()) {
                    stateLiveData.postValue(HcKbCategoryDetailsViewState.LoadedEmpty)
                } else {
                    stateLiveData.postValue(HcKbCategoryDetailsViewState.Loaded)
                }
            } catch (exception: Exception) {
                // A failure in either the fetch or the mapping lands here, and detailsLiveData
                // keeps whatever list it held before.
                stateLiveData.postValue(HcKbCategoryDetailsViewState.Error(exception))
            }
        }
    }
}
