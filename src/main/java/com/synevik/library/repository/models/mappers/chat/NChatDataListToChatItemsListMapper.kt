/*
 * Maps a list of chat records to ChatInfo models one at a time through the single-chat mapper,
 * keeping their order and count.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.utils.Mapper

internal class NChatDataListToChatItemsListMapper(
    private val chatInfoMapper: NChatDataToChatInfoMapper,
) : Mapper<List<NChatData>, List<ChatInfo>> {
    override suspend fun map(value: List<NChatData>): List<ChatInfo> {
        // Calls run one after another, and an empty input gives an empty list.
        return value.map { value ->
            chatInfoMapper.map(value)
        }
    }
}
