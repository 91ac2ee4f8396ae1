package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.helpers

import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem

/** Checks a filled pre-chat form. */
class PreChatHelper {
    fun isFilled(items: List<PreChatItem>) = items.all { !it.field.isRequired || !it.field.value.isNullOrBlank() }
}
