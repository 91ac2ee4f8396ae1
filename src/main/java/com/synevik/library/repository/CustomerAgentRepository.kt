/*
 * Resolves the agent id from the customer repository's stored customer id and looks up users in
 * the in-memory repository, so the two answers come from different storage.
 */
package com.synevik.library.repository

import com.synevik.library.repository.storage.CustomerAgentRepositoryI
import com.synevik.library.repository.storage.in_memory.InMemoryRepository
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.ui.models.chat.HcUserModel

internal class CustomerAgentRepository(
    private val inMemoryRepository: InMemoryRepository,
    private val customerRepository: CustomerRepository
) : CustomerAgentRepositoryI {

    override fun getAgentId(): Int? {
        return customerRepository.getCustomerId()
    }

    /**
     * The user is read only from in-memory storage.
     */
    override fun getUser(userId: Int): HcUserModel? {
        return inMemoryRepository.getUserById(userId)
    }

}
