/*
 * Applies an agent's online-status change to the agent already held in the repository.
 */
package com.synevik.library.repository.models.mappers.agent

import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.storage.CustomerAgentRepositoryI
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.Mapper

/** An agent's online change onto the known agent. */
internal class CustomerDataAgentMapper(
    private val agents: CustomerAgentRepositoryI
) : Mapper<SUserChanged, HcUserModel?> {
    /**
     * Null when the repository has no user with that id. A null isOnline keeps the stored status,
     * and the other fields come from the stored agent.
     */
    override suspend fun map(from: SUserChanged): HcUserModel? = agents.getUser(from.id)?.let {
        HcUserModel(it.id, it.name(), it.avatarUrl, from.isOnline ?: it.isOnline)
    }
}
