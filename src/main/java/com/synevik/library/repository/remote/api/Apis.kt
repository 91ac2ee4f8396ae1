/*
 * Retrofit interfaces for the chat server, plus the small wrapper types their bodies and answers
 * use. HcApi extends MessageSenderApi, so one HcApi instance covers device, chat, message, file
 * and sending calls. KbApi covers the knowledge base, AuthApi the token request, and BotApi bot
 * answers. Paths are relative, so the base URL comes from whatever Retrofit instance creates them.
 * Every method is suspend and returns the body type, so Retrofit throws HttpException for a
 * non-2xx answer.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.models.remote.application.NApplicationResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.departments.NDepartmentsResponse
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.files.NFile
import com.synevik.library.repository.models.remote.knowledge_base.NKbRatingResponse
import com.synevik.library.repository.models.remote.knowledge_base.NKbToken
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticlePreview
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.config.NKbConfigData
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.remote.url.NParseUrlResult
import com.synevik.library.repository.remote.messages.model.ChatOutModel
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.remote.messages.model.MessageSendModel
import com.synevik.library.repository.remote.messages.model.MessageUpdateModel
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Envelopes matching the JSON answers, each holding its payload under one named key.
 */
class ChatResponse(val chat: NChatData)
class MessageResponse(val message: NMessage?)
class BotResponse(val nMsg: NMessage?)
/**
 * Generic envelope. Retrofit passes the full type, for example DataResponse<NChatData>, so data is
 * read as that type.
 */
class DataResponse<T>(val data: T)
class MessagesResponse(val messages: List<NMessage> = emptyList())
class CountResponse(val count: Int = 0)
class StatusResponse(val status: String? = null)
class TokenResponse(val accessToken: String? = null)
/**
 * Body of the token request. customerId is null when the customer repository holds none.
 */
class AuthRequest(val organization: String, val appId: Int, val secret: String, val customerId: Int?)

/**
 * Used by TokenInterceptor when no token is stored, and again after a 401 has cleared the stored
 * token.
 */
interface AuthApi {
    @POST("auth/token")
    suspend fun getToken(@Body request: AuthRequest): TokenResponse
}

/**
 * Calls used when sending: create a chat, reply to a broadcast chat, send a message, and edit a
 * message. HcApi inherits them, so an HcApi can go wherever this type is needed.
 */
interface MessageSenderApi {
    @POST("chats")
    suspend fun createChatAsync(@Body chat: ChatOutModel): ChatResponse

    @POST("chats/{chatId}/reply")
    suspend fun replyBroadcastChatAsync(@Path("chatId") chatId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): ChatResponse

    @POST("chats/{chatId}/messages")
    suspend fun sendMessageAsync(@Path("chatId") chatId: Int, @Body model: MessageSendModel): MessageResponse

    /**
     * Edits a message; both the chat id and the message id fill the path.
     */
    @PUT("chats/{chatId}/messages/{messageId}")
    suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body model: MessageUpdateModel
    ): MessageResponse
}

/**
 * Main chat-server API. RemoteRepository wraps its non-sending calls.
 */
interface HcApi : MessageSenderApi {
    @GET("applications/{id}")
    suspend fun getApplication(@Path("id") appId: Int): NApplicationResponse

    @POST("devices")
    suspend fun registerDevice(@Body out: NDeviceOut): NDeviceResponse

    @PUT("devices/{id}")
    suspend fun updateDevice(@Path("id") deviceId: Int, @Body out: NDeviceOut): NDeviceResponse

    /**
     * The body is {"event": ..., "params": ...}, built by RemoteRepository.sendEvent. The nullable
     * value type admits null params.
     */
    @POST("devices/{id}/events")
    suspend fun sendEvent(@Path("id") deviceId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): StatusResponse

    @POST("customers/sync")
    suspend fun syncCustomer(): StatusResponse

    /**
     * The answer is wrapped under data and holds an Included record.
     */
    @GET("customers/me")
    suspend fun getCustomerInfo(): DataResponse<NDeviceResponse.Included>

    @POST("logout")
    suspend fun logout(): StatusResponse

    @GET("chats/unread")
    suspend fun getUnreadChatsCount(): CountResponse

    /**
     * Unlike getChat, the list comes bare and not under data. Each params entry becomes one query
     * parameter.
     */
    @GET("chats")
    suspend fun getChats(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): List<NChatData>

    @GET("chats/{id}")
    suspend fun getChat(@Path("id") chatId: Int): DataResponse<NChatData>

    /**
     * Same answer shape as getChat, but from the mentor path.
     */
    @GET("mentor/chats/{id}")
    suspend fun getMentorChat(@Path("id") chatId: Int): DataResponse<NChatData>

    /**
     * Each params entry becomes one query parameter, as in getCommentMessages.
     */
    @GET("chats/{id}/messages")
    suspend fun getMessages(@Path("id") chatId: Int, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): MessagesResponse

    @GET("chats/{id}/comments")
    suspend fun getCommentMessages(@Path("id") chatId: Int, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): MessagesResponse

    @GET("applications/{id}/departments")
    suspend fun getDepartments(@Path("id") appId: Int): NDepartmentsResponse

    @GET("parse-url")
    suspend fun parseUrl(@Query("url") url: String): NParseUrlResult

    /**
     * The action fills one path segment; for example, chatAction(5, "archive") posts to
     * chats/5/archive. RemoteRepository passes block, unarchive, archive, restore or read.
     */
    @POST("chats/{id}/{action}")
    suspend fun chatAction(@Path("id") chatId: Int, @Path("action") action: String): StatusResponse

    @DELETE("chats/{id}")
    suspend fun deleteChat(@Path("id") chatId: Int): StatusResponse

    @DELETE("messages/{id}")
    suspend fun deleteMessage(@Path("id") messageId: Int): StatusResponse

    @DELETE("chats/{id}/messages")
    suspend fun deleteMessages(@Path("id") chatId: Int): StatusResponse

    @PUT("chats/{id}/status")
    suspend fun updateChatStatus(@Path("id") chatId: Int, @Body body: Map<String, Int>): StatusResponse

    @POST("chats/{id}/rating")
    suspend fun rateChat(@Path("id") chatId: Int, @Body body: Map<String, Int>): StatusResponse

    @Multipart
    @POST("files")
    suspend fun uploadFile(@Part file: MultipartBody.Part): NFile
}

/**
 * Knowledge-base API. Every content call takes the locale as a query parameter.
 */
interface KbApi {
    @GET("kb/config")
    suspend fun getKbConfig(): NKbConfigData

    /**
     * Entries may be null, matching the categories of NKbSearchResponse.
     */
    @GET("kb/categories")
    suspend fun getKbCategories(@Query("locale") locale: String): List<NKbCategory?>

    @GET("kb/categories/{id}")
    suspend fun getKbCategory(@Path("id") id: Int, @Query("locale") locale: String): NKbCategory

    @GET("kb/articles/{id}")
    suspend fun getKbArticle(@Path("id") id: Int, @Query("locale") locale: String): NKbArticle

    @GET("kb/articles/{id}/preview")
    suspend fun getKbArticlePreview(@Path("id") id: Int, @Query("locale") locale: String): NKbArticlePreview

    @GET("kb/search")
    suspend fun searchKb(@Query("query") query: String, @Query("locale") locale: String): NKbSearchResponse

    /**
     * Records a view, with the id in the path and the locale as a query parameter.
     */
    @POST("kb/articles/{id}/views")
    suspend fun updateArticleViewers(@Path("id") id: Int, @Query("locale") locale: String): StatusResponse

    /**
     * The body is built by RemoteRepository.rateArticle, and the answer carries a rating id under
     * data.
     */
    @POST("kb/articles/{id}/ratings")
    suspend fun rateArticle(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): NKbRatingResponse

    @PUT("kb/articles/{id}/flag")
    suspend fun setArticleFlag(@Path("id") id: Int, @Body body: Map<String, Boolean>): StatusResponse

    /**
     * Exchanges a secret token for a knowledge-base token.
     */
    @POST("kb/sign-in")
    suspend fun signInKb(@Body body: Map<String, String>): NKbToken
}

/**
 * Bot gateway. The message in its answer sits under nMsg and may be null.
 */
interface BotApi {
    @POST("bot/answers")
    suspend fun sendResponse(@Body answer: MessageOutModel.BotAnswer): BotResponse
}
