/*
 * Turns server customers and application agents into HcUserModel, copying id, name, avatar and
 * online state unchanged.
 */
package com.synevik.library.repository.models.mappers.user_model

import com.synevik.library.repository.models.remote.application.NApplicationResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.Mapper

internal class NCustomerToHcUserModelMapper : Mapper<NCustomer, HcUserModel> {
    override suspend fun map(from: NCustomer) = HcUserModel(from.id, from.name, from.avatar, from.isOnline)
}

internal class NApplicationAgentToHcUserModelMapper {
    /**
     * This is not a Mapper, and map is not suspending, so it can be called outside a coroutine.
     */
    fun map(from: NApplicationResponse.NAgent) = HcUserModel(from.id, from.name, from.avatarUrl, from.isOnline)
}
