package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.helpers

import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem

/** The pre-chat form of a new chat: its fields (pre-filled from the known user) and the chosen department. */
class PreChatHelper {
    var items: List<PreChatItem> = emptyList()
        private set
    var departmentId: String? = null
        private set

    fun setup(items: List<PreChatItem>, user: HCUser?) {
        this.items = items
        items.forEach { item ->
            val known = when (item.type) {
                PreChatItem.Type.EMAIL -> user?.email
                PreChatItem.Type.PHONE -> user?.phone
                PreChatItem.Type.TEXT -> user?.name.takeIf { item.fieldName == "name" }
                else -> null
            }
            if (item.field.value.isNullOrBlank()) item.field.value = known
        }
    }

    fun setDepartmentId(id: String?) {
        departmentId = id
    }

    fun hasDepartments() = items.any { it.type == PreChatItem.Type.DEPARTMENT }

    /** True while a required field (other than the department) is still empty. */
    fun isFormRequired() = !isFilled(items.filter { it.type != PreChatItem.Type.DEPARTMENT })

    fun isFilled(items: List<PreChatItem>) = items.all { !it.field.isRequired || !it.field.value.isNullOrBlank() }
}
