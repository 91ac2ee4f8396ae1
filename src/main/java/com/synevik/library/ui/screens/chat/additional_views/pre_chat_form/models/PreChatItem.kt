/*
 * One form field: its type, whether it must be filled, its value held in the nested Field, and a
 * display text set through setText. The fieldName defaults to the type's lowercase name, so EMAIL
 * gives "email".
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models

/** One field of the pre-chat form. */
class PreChatItem(
    val type: Type,
    isRequired: Boolean,
    val fieldName: String = type.name.lowercase()
) {
    enum class Type { TEXT, EMAIL, PHONE, GDPR_CHECKBOX, DEPARTMENT }

    class Field(val isRequired: Boolean) {
        var value: String? = null
    }

    val field = Field(isRequired)

    var text: String? = null
        private set

    fun setText(text: String?) {
        this.text = text
    }
}
