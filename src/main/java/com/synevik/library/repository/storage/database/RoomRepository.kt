/*
 * Backs HcStorageRepository and the draft lookup. Rating and viewing history go through KbDao,
 * filtered by the customer id that was set last. Drafts and the chat list live only in this
 * object.
 */
package com.synevik.library.repository.storage.database

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synevik.library.repository.DraftMessagesRepositoryI
import com.synevik.library.repository.storage.HcStorageRepository
import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory
import com.synevik.library.ui.models.chat.ChatInfo

/** Local storage: the KB history in the database (per customer), chat drafts and the chat list in memory. */
class RoomRepository(private val db: HcSdkDatabase) : HcStorageRepository, DraftMessagesRepositoryI {
    /**
     * Stays 0 until setCustomerId is called, so history lookups made before that query customer 0.
     */
    private var customerId = 0
    private val drafts = mutableMapOf<Int, String>()
    private val chats = MutableLiveData<List<ChatInfo>>(emptyList())

    override fun setCustomerId(customerId: Int) {
        this.customerId = customerId
    }

    override val chatsLiveData: LiveData<List<ChatInfo>> get() = chats

    override suspend fun clearChat(chatId: Int) {
        drafts.remove(chatId)
        // postValue lets this run off the main thread. The filtered list, without the chat of
        // chatId, is delivered later on the main thread.
        chats.postValue(chats.value.orEmpty().filter { it.chatId != chatId })
    }

    override suspend fun updateChatDraft(chatId: Int, text: String) {
        drafts[chatId] = text
    }

    override suspend fun getDraft(chatId: Int): String? = drafts[chatId]

    override suspend fun findViewedArticle(articleId: Int, locale: String) =
        db.kbDao().findViewingHistoryId(articleId, customerId, locale)

    /**
     * A history with id 0 gets a new generated id, so each such save adds a row; a history with a
     * known id replaces that row.
     */
    override suspend fun saveViewingHistory(history: DViewingHistory) = db.kbDao().insertViewingHistory(history)

    override suspend fun getRatingId(articleId: Int, locale: String) =
        db.kbDao().findRatingHistoryId(articleId, customerId, locale)

    override suspend fun saveRatingHistory(history: DRatingHistory) = db.kbDao().insertRatingHistory(history)

    override suspend fun getRatingHistory(articleId: Int, locale: String) =
        db.kbDao().getRatingHistory(articleId, customerId, locale)
}
