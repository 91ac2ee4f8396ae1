/*
 * Turns server pre-chat settings into form items.
 */
package com.synevik.library.repository.models.mappers.prechat

import com.synevik.library.repository.models.remote.application.prechat.NPreChatSettingItem
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.utils.Mapper

internal class PreChatDataMapper : Mapper<NPreChatSettingItem, PreChatItem> {
    override suspend fun map(from: NPreChatSettingItem): PreChatItem {
        // The enum name is matched ignoring case, so "text" finds TEXT. An unknown or null type
        // falls back to TEXT.
        val type = PreChatItem.Type.entries.find { it.name.equals(from.type, true) } ?: PreChatItem.Type.TEXT
        // Without a field name, the type's lowercase name is used, such as "text". The label is
        // set after construction.
        return PreChatItem(type, from.isRequired, from.fieldName ?: type.name.lowercase()).apply { setText(from.label) }
    }
}
