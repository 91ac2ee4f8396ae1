/*
 * Contracts for local storage: the agent lookup for a customer, and the chat list, drafts and
 * per-locale knowledge-base history kept for the current customer.
 */
package com.synevik.library.repository.storage

import androidx.lifecycle.LiveData
import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.chat.HcUserModel

interface CustomerAgentRepositoryI {
    fun getAgentId(): Int?

    fun getUser(userId: Int): HcUserModel?
}

/** Local chat data and the knowledge-base rating / viewing history of the customer. */
interface HcStorageRepository {
    fun setCustomerId(customerId: Int)

    val chatsLiveData: LiveData<List<ChatInfo>>

    suspend fun clearChat(chatId: Int)

    suspend fun updateChatDraft(chatId: Int, text: String)

    /**
     * The article lookups take no customer argument; the customer given through setCustomerId is
     * used instead. A null result means there is no record for that article and locale.
     */
    suspend fun findViewedArticle(articleId: Int, locale: String): Int?

    suspend fun saveViewingHistory(history: DViewingHistory)

    suspend fun getRatingId(articleId: Int, locale: String): Int?

    suspend fun saveRatingHistory(history: DRatingHistory)

    suspend fun getRatingHistory(articleId: Int, locale: String): DRatingHistory?
}
