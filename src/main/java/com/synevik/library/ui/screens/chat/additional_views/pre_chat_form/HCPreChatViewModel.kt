/*
 * Supplies the pre-chat form's items without the department item. It also loads the department
 * list into departmentsLiveData for the fragment to observe.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.ui.models.departments.DepartmentItem
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.utils.logger.SyneVikLogger
import kotlinx.coroutines.launch

/** The fields of the pre-chat form and the departments to choose from. */
internal class HCPreChatViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    val departmentsLiveData = MutableLiveData<List<DepartmentItem>>()

    fun formItems(): List<PreChatItem> = repository.getPreChatItems().filter { it.type != PreChatItem.Type.DEPARTMENT }

    fun loadDepartments() {
        launch {
            try {
                // A null result is published as an empty list.
                departmentsLiveData.value = repository.loadDepartments().orEmpty()
            } catch (e: Exception) {
                SyneVikLogger.logError("loadDepartments", e)
                departmentsLiveData.value = emptyList()
            }
        }
    }
}
