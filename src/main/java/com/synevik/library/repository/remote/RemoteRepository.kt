/*
 * Thin layer over the REST interfaces. Each method forwards to one API call, sometimes wrapping
 * arguments into a JSON body map or unwrapping one field of the answer. Application and department
 * lookups go through organizationHcApi, the other chat and device calls through hcApi, and
 * knowledge-base calls through kbApi. No state is kept, and nothing is cached here.
 */
package com.synevik.library.repository.remote

import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import okhttp3.MultipartBody

/** The chat server's calls: device and organization (HcApi), knowledge base (KbApi), bot gateway. */
class RemoteRepository(
    private val hcApi: HcApi,
    private val organizationHcApi: HcApi,
    private val kbApi: KbApi,
    private val botApi: BotApi
) {
    /**
     * Sent through organizationHcApi, as is getDepartments.
     */
    suspend fun getApplication(appId: Int) = organizationHcApi.getApplication(appId)
    suspend fun registerDevice(out: NDeviceOut) = hcApi.registerDevice(out)
    suspend fun updateDevice(deviceId: Int, out: NDeviceOut) = hcApi.updateDevice(deviceId, out)
    /**
     * Wraps the call as {"event": event, "params": options} and returns only the status string of
     * the answer. The options map may be null.
     */
    suspend fun sendEvent(deviceId: Int, event: String, options: Map<String, Any?>?) =
        hcApi.sendEvent(deviceId, mapOf("event" to event, "params" to options)).status
    suspend fun syncCustomer() = hcApi.syncCustomer()
    /**
     * Unwraps data, giving the Included record with its type, id and user.
     */
    suspend fun getCustomerInfo() = hcApi.getCustomerInfo().data
    suspend fun logout() = hcApi.logout()
    /**
     * Returns only count from the answer.
     */
    suspend fun getUnreadChatsCount() = hcApi.getUnreadChatsCount().count
    suspend fun getChats(params: Map<String, Any>) = hcApi.getChats(params)
    suspend fun getChat(chatId: Int) = hcApi.getChat(chatId)
    suspend fun getMentorChat(chatId: Int) = hcApi.getMentorChat(chatId)
    suspend fun getMessages(chatId: Int, params: Map<String, Any>) = hcApi.getMessages(chatId, params)
    suspend fun getCommentMessages(chatId: Int, params: Map<String, Any>) = hcApi.getCommentMessages(chatId, params)
    suspend fun getDepartments(appId: Int) = organizationHcApi.getDepartments(appId)
    suspend fun parseUrl(url: String) = hcApi.parseUrl(url)
    /**
     * These five share one endpoint, POST chats/{id}/{action}, and differ only in the action text;
     * for example, markChatRead(12) posts to chats/12/read.
     */
    suspend fun blockChat(chatId: Int) = hcApi.chatAction(chatId, "block")
    suspend fun unarchiveChat(chatId: Int) = hcApi.chatAction(chatId, "unarchive")
    suspend fun archiveChat(chatId: Int) = hcApi.chatAction(chatId, "archive")
    suspend fun restoreChat(chatId: Int) = hcApi.chatAction(chatId, "restore")
    suspend fun markChatRead(chatId: Int) = hcApi.chatAction(chatId, "read")
    suspend fun deleteChat(chatId: Int) = hcApi.deleteChat(chatId)
    suspend fun deleteMessage(messageId: Int) = hcApi.deleteMessage(messageId)
    suspend fun deleteMessages(chatId: Int) = hcApi.deleteMessages(chatId)
    /**
     * The status is sent under the key isOpen, as {"isOpen": status}.
     */
    suspend fun updateChatStatus(chatId: Int, status: Int) = hcApi.updateChatStatus(chatId, mapOf("isOpen" to status))
    suspend fun rateChat(chatId: Int, rating: Int) = hcApi.rateChat(chatId, mapOf("rating" to rating))
    suspend fun uploadFile(part: MultipartBody.Part) = hcApi.uploadFile(part)

    suspend fun getKbConfig() = kbApi.getKbConfig()
    suspend fun getKbCategories(locale: String) = kbApi.getKbCategories(locale)
    suspend fun getKbCategory(id: Int, locale: String) = kbApi.getKbCategory(id, locale)
    suspend fun getKbArticle(id: Int, locale: String) = kbApi.getKbArticle(id, locale)
    suspend fun getKbArticlePreview(id: Int, locale: String) = kbApi.getKbArticlePreview(id, locale)
    suspend fun searchKb(query: String, locale: String) = kbApi.searchKb(query, locale)
    suspend fun updateArticleViewers(id: Int, locale: String) = kbApi.updateArticleViewers(id, locale)
    /**
     * previousRatingId is always sent in one body map together with grade and locale.
     */
    suspend fun rateArticle(id: Int, grade: Int, locale: String, previousRatingId: Int) =
        kbApi.rateArticle(id, mapOf("grade" to grade, "locale" to locale, "previousRatingId" to previousRatingId))
    suspend fun setArticleFlag(id: Int, isFavorite: Boolean) = kbApi.setArticleFlag(id, mapOf("isFavorite" to isFavorite))
    /**
     * Returns only the token string of the sign-in answer.
     */
    suspend fun signInKb(secretToken: String) = kbApi.signInKb(mapOf("secretToken" to secretToken)).token
}
