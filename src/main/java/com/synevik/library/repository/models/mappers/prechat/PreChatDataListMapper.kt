/*
 * Turns remote pre-chat setting items into pre-chat form items: disabled entries are dropped and
 * the remaining ones are mapped one by one.
 */
package com.synevik.library.repository.models.mappers.prechat

import com.synevik.library.repository.models.remote.application.prechat.NPreChatSettingItem
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.utils.Mapper

internal class PreChatDataListMapper : Mapper<List<NPreChatSettingItem>, List<PreChatItem>> {
    override suspend fun map(from: List<NPreChatSettingItem>): List<PreChatItem> {
        val mapper = PreChatDataMapper()
        // Filtering runs before mapping, so disabled items never reach PreChatDataMapper and the
        // output keeps the input order.
        return from
            .filter { item -> item.isEnabled }
            .map { item -> mapper.map(item) }
    }
}
