/*
 * Gathers the SDK's remote API, socket, secure storage, customer and settings preferences, local
 * database and in-memory state behind one class that screens and view models call. Most methods
 * either forward to one backing repository, or make a remote request, map the response into a UI
 * model and cache part of it in settings, the database or memory. Session state lives in the
 * customer repository: a customer id plus a device id other than -1 count as logged in, updateUser
 * and saveDeviceUser fill these in, and logout and setInitModel clear them. loadApplicationData
 * writes the settings and memory flags that getters such as getPreChatItems, isPreChatRequired and
 * chatViewType read. getKnowledgeBaseConfig stores the article and default locales that the
 * knowledge-base calls use.
 */
package com.synevik.library.repository

import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.local.InitModel
import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoryMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataListToChatItemsListMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.departments.DepartmentItemsListMapper
import com.synevik.library.repository.models.mappers.kb.articles.KbArticleMapper
import com.synevik.library.repository.models.mappers.kb.config.NKbConfigToKbConfigMapper
import com.synevik.library.repository.models.mappers.messages.NMessageListToMessageItemsListMapper
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.mappers.prechat.PreChatDataListMapper
import com.synevik.library.repository.models.mappers.search.KbSearchMapper
import com.synevik.library.repository.models.mappers.url.NParseUrlResultMapper
import com.synevik.library.repository.models.mappers.user_model.NApplicationAgentToHcUserModelMapper
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.remote.RemoteRepository
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.storage.HcStorageRepository
import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory
import com.synevik.library.repository.storage.in_memory.InMemoryRepository
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.domain.DomainRepository
import com.synevik.library.repository.storage.local.settings.AdvancedSettingsRepository
import com.synevik.library.repository.storage.local.settings.SettingsRepository
import com.synevik.library.repository.storage.local.token.SecureRepository
import com.synevik.library.ui.models.chat.ChatCreationThreshold
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.knowledge_base.KbArticle
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagesDataBundle
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.ui.screens.main.SyneVikMainViewModel
import com.synevik.library.utils.customChatViewMode
import com.synevik.library.utils.customChatViewType
import com.synevik.library.utils.extensions.formatTime
import com.synevik.library.utils.extensions.retryIO
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.notificationsEnabledOverride
import com.synevik.library.utils.visitorDataEnabledOverride
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The public constructor properties can be used directly by other code; settingsRepository,
 * storageRepository and logger are reached only through the methods below, and memoryRepository
 * also through inMemoryRepository.
 */
internal class Repository(
    val remoteRepository: RemoteRepository,
    val domainRepository: DomainRepository,
    val secureRepository: SecureRepository,
    val customerRepository: CustomerRepository,
    private val settingsRepository: SettingsRepository,
    private val storageRepository: HcStorageRepository,
    val advancedSettingsRepository: AdvancedSettingsRepository,
    val socketRepository: SocketRepository,
    private val memoryRepository: InMemoryRepository,
    val messageItemMapper: NMessageToMessageItemMapper,
    val chatInfoMapper: NChatDataToChatInfoMapper,
    private val logger: HcLogger
) {

    companion object

    /** The current chat's id (where a message without UI goes), null when there is none. */
    fun getCurrentChatId(): Int? = customerRepository.chatId

    /**
     * The socket is closed before anything else. The server logout runs only when a non-blank
     * domain is stored, and any failure is ignored. The finally block, run on the IO dispatcher,
     * removes the secure entry for the stored domain and clears the customer only when a domain
     * exists, while the in-memory state is reset in every case.
     */
    suspend fun logout() {
        disconnectSocket()

        try {
            if (!domainRepository.get().isNullOrBlank()) {
                remoteRepository.logout()
            }
        } catch (e: Exception) {
            // A failed remote logout still clears the local session
        } finally {
            withContext(Dispatchers.IO) {
                val domain = domainRepository.get()
                domain?.let {
                    secureRepository.remove(it)
                    customerRepository.clearCustomer()
                }
                memoryRepository.resetState()
            }
        }
    }

    /**
     * Both a customer id and a stored device id are needed; setCurrentDevice and saveDeviceUser
     * only ever store non-negative device ids.
     */
    fun isLoggedIn(): Boolean {
        return customerId != null && customerRepository.deviceId != -1
    }

    val isRefreshing
        get() = memoryRepository.isRefreshing()

    /**
     * Decides whether loadDepartments returns the pre-chat departments and is passed to the GDPR
     * visibility check in getPreChatItems.
     */
    val isPreChatRequired
        get() = memoryRepository.isPreChatRequired()

    val isDeviceActive
        get() = customerRepository.isDeviceActive

    /**
     * Does nothing, not even the in-memory flag, when no user is stored; otherwise the changed
     * user is written back so the stored copy and memory agree.
     */
    fun setCustomerBlocked(isBlocked: Boolean) {
        val user = customerRepository.user ?: return
        user.setBlocked(isBlocked)
        customerRepository.setUser(user)
        memoryRepository.setCustomerBlocked(isBlocked)
    }

    private fun disconnectSocket() {
        socketRepository.disconnect()
    }

    fun isAdvancedEnabled(): Boolean {
        return settingsRepository.isAdvancedEnabled
    }

    /**
     * Binds the stored data to one user id. The first call (nothing stored) resets the token and
     * saves the id; a different id throws IllegalStateException via error() before any request,
     * e.g. stored "a" with out.userId "b" fails at once, while the same id passes. The result is
     * the user saved by saveDeviceUser.
     */
    suspend fun updateUser(out: NDeviceOut, updateMode: Boolean): HCUser? {
        val userId = out.userId
        val storedUserId = customerRepository.userId
        if (storedUserId.isNullOrBlank()) {
            secureRepository.resetToken()
            customerRepository.saveUserId(userId)
        } else if (storedUserId != userId) {
            error("Forbidden to update the user_id field. Call logout first")
        }

        val deviceResponse = try {
            // An existing device is updated when logged in and in update mode; otherwise a new
            // device is registered.
            if (isLoggedIn() && updateMode) {
                remoteRepository.updateDevice(customerRepository.deviceId, out)
            } else {
                remoteRepository.registerDevice(out)
            }
        } catch (e: Exception) {
            // A failed request removes the stored user. An exception without a message is replaced
            // by an IllegalStateException naming the request body; others are rethrown as they
            // are.
            customerRepository.removeUser()
            throw if (e.message == null) IllegalStateException("Can't update user: $out") else e
        }

        return saveDeviceUser(response = deviceResponse)
    }

    fun resetCustomer() {
        customerRepository.resetCustomer()
    }

    /**
     * Uses the stored device id without checking isLoggedIn first.
     */
    suspend fun sendEvent(
        event: String,
        options: Map<String, Any?>?
    ) = remoteRepository.sendEvent(customerRepository.deviceId, event, options)

    /**
     * Takes the first included entry of type "customers" and copies its id into the user's
     * serverId. When there is none, an error is logged but the steps below still run with a null
     * user.
     */
    private fun saveDeviceUser(response: NDeviceResponse): HCUser? {
        val included = response.included.firstOrNull { it.type == "customers" }

        val user = included?.user?.apply {
            serverId = included.id
        }

        if (user == null) {
            SyneVikLogger.error(
                "HCLog",
                "Can't update user. The userData is null"
            )
        }
        // setUser and saveUserId are called even when user is null; the response's version is
        // saved in every case.
        customerRepository.setUser(user)
        customerRepository.saveUserId(user?.userId)
        customerRepository.saveVersion(response.data.version)
        // Only the first customer id is kept; later responses never overwrite a stored one.
        if (customerRepository.customerId == null) {
            customerRepository.setSavedCustomerId(included?.id)
        }

        // The database receives the stored customer id, which may come from an earlier response.
        customerRepository.customerId?.let {
            storageRepository.setCustomerId(it)
        }
        // The registered device makes the customer logged in.
        if (response.data.id >= 0) {
            customerRepository.saveDeviceId(response.data.id)
            customerRepository.saveDeviceActive(true)
        }
        // A missing user counts as not blocked.
        memoryRepository.setCustomerBlocked(user?.blocked == true)

        return user
    }

    suspend fun getUnreadChatsCount(): Int = remoteRepository.getUnreadChatsCount()

    /**
     * Without a stored device id (negative) no sync request is made.
     */
    suspend fun syncCustomer() {
        if (customerRepository.deviceId < 0) return
        remoteRepository.syncCustomer()
    }

    suspend fun loadMessagesPage(chatId: Int, limit: Int, offset: Int, beforeId: Long?, asComment: Boolean): MessagesDataBundle {
        val params = HashMap<String, Any>().apply {
            // Without beforeId, `offset` is the page index. For example,
            // limit=20 and offset=2 gives limit 20 and offset 40. With beforeId, only that cursor
            // is sent.
            if (beforeId == null) {
                put("limit", limit)
                put("offset", offset * limit)
            } else {
                put("before", beforeId)
            }
        }
        // The request and its mapping are retried together.
        return retryIO(3) {
            // The same params go to either the comment-messages or the regular messages endpoint.
            val dataResponse = if (asComment) {
                remoteRepository.getCommentMessages(chatId, params)
            } else {
                remoteRepository.getMessages(chatId, params)
            }
            NMessageListToMessageItemsListMapper(messageItemMapper).map(dataResponse.messages)
        }
    }

    /**
     * Without an init model no request is made and the result is an empty list. The application's
     * department lists are chosen by isPreChatRequired: the pre-chat departments when it is true,
     * the regular ones otherwise.
     */
    suspend fun loadDepartments() = secureRepository.initModel?.let { initModel ->
        val form = remoteRepository.getDepartments(initModel.appId)
        val mapper = DepartmentItemsListMapper()
        if (isPreChatRequired.not()) {
            mapper.map(form.departments)
        } else {
            mapper.map(form.preChatDepartments)
        }
    } ?: emptyList()

    /**
     * The mapper gets the requested URL together with the server's parse result.
     */
    suspend fun parseUrl(url: String) = NParseUrlResultMapper().map(url, remoteRepository.parseUrl(url))

    val chatsLiveData
        get() = storageRepository.chatsLiveData

    suspend fun clearChatCache(chatId: Int) {
        storageRepository.clearChat(chatId)
    }

    /**
     * Writes the same draft field as saveDraftMessage and clearDraftMessage.
     */
    suspend fun updateChatData(chatId: Int, prefillText: String) {
        storageRepository.updateChatDraft(chatId, prefillText)
    }

    suspend fun getChatsPage(
        offset: Int,
        limit: Int = 100,
        assigneeId: Int = -1,
        searchQuery: String? = null,
        filter: String = "unread"
    ): List<ChatInfo> {
        // Here too `offset` is the page index. For example, offset=2 with the
        // default limit 100 gives limit 100 and offset 200.
        val params = HashMap<String, Any>().apply {
            put("limit", limit)
            put("offset", offset * limit)
            // filter is sent as the sort key "orderBy".
            put("orderBy", filter)
            // A blank or null query is left out; isNullOrBlank being false implies a non-null
            // value, so the `!!` holds.
            if (searchQuery.isNullOrBlank().not()) {
                put("searchQuery", searchQuery!!)
            }

            // The default assigneeId of -1, like any value of 0 or below, sends no assignee
            // filter.
            if (assigneeId > 0) {
                put("assignee", assigneeId)
            }
        }

        return retryIO(3) {
            val data = remoteRepository.getChats(params)
            NChatDataListToChatItemsListMapper(chatInfoMapper).map(data)
        }
    }

    /** Remembers the chat that a message was sent to (its id and version). */
    fun setCustomerState(chatId: Int, version: Int) {
        // Chat ids of 0 or below are ignored, and then the version is not saved either.
        if (chatId <= 0) return
        customerRepository.saveChatId(chatId)
        customerRepository.saveVersion(version)
    }

    fun setCurrentDevice(deviceId: Int, isActive: Boolean) {
        // Negative device ids are ignored, so this method never stores -1.
        if (deviceId < 0) return
        customerRepository.saveDeviceId(deviceId)
        customerRepository.saveDeviceActive(isActive)
    }

    /**
     * Mentor and regular chats come from different endpoints but are mapped by the same
     * chatInfoMapper.
     */
    suspend fun loadChat(chatId: Int, forMentor: Boolean): ChatInfo {
        val chatData = if (forMentor) {
            remoteRepository.getMentorChat(chatId)
        } else {
            remoteRepository.getChat(chatId)
        }.data

        return chatInfoMapper.map(chatData)
    }

    // Configures the socket for the organization and application.
    fun startSocket() {
        val domain = domainRepository.get()
        // -1 is passed when no init model is stored.
        val appId = secureRepository.initModel?.appId ?: -1
        socketRepository.start(domain, appId)
    }

    // Applies updated application settings
    fun applySettings(settings: SApplicationSettings) {
        // Every settings update also clears the chat-creation cooldown stamp used by
        // getChatCreationThreshold.
        settingsRepository.setChatsCooldownTime(null)

        // Each setting is applied only when present; a null field leaves the current value
        // unchanged.
        settings.appName?.let {
            memoryRepository.saveAppName(it)
        }

        settings.isRatingEnabled?.let { isEnabled ->
            settingsRepository.setRatingEnabled(isEnabled)
        }

        // Hidden branding is stored as branding disabled; likewise a disabled KB search below is
        // stored as search disabled.
        settings.isBrandingHidden?.let { isHidden ->
            settingsRepository.setBrandingEnabled(!isHidden)
        }

        settings.isKbVisible?.let {
            memoryRepository.setKbVisible(it)
        }

        settings.isKbSearchDisabled?.let {
            memoryRepository.setKbSearchEnabled(!it)
        }
    }

    fun setHasChats(hasChats: Boolean) {
        memoryRepository.setHasChats(hasChats)
    }

    fun setOptions(options: HCOptions) {
        settingsRepository.setOptions(options)
    }

    /**
     * Falls back to HCOptions.createDefault() when no options are stored.
     */
    fun getOptions(): HCOptions {
        return settingsRepository.getOptions() ?: HCOptions.createDefault()
    }

    fun getPreChatItems(): List<PreChatItem> {
        val inMemoryPreChat = memoryRepository.preChatItems
        val optionsPreChat = getOptions().preChatFormSettings?.data?.toList() ?: emptyList()

        // Items from memory come first, so on a duplicate fieldName the in-memory item is kept and
        // the one from options dropped; e.g. memory [email] plus options [email, phone] gives
        // [email(memory), phone].
        val items = (inMemoryPreChat + optionsPreChat)
            .distinctBy {
                it.fieldName
            }.toMutableList()

        // The GDPR checkbox has to be the last item of the form.
        gdprModel?.let { gdprModel ->
            if (gdprModel.isVisible(isPreChatRequired)) {
                val gdprItem = PreChatItem(PreChatItem.Type.GDPR_CHECKBOX, true).apply {
                    setText(gdprModel.text)
                }
                items.add(gdprItem)
            }
        }

        return items
    }

    /**
     * Reads only the in-memory items: options items and the GDPR checkbox are never part of this
     * list.
     */
    fun getRequiredPreChatItems(): List<PreChatItem> {
        return memoryRepository.preChatItems.filter { item -> item.field.isRequired }
    }

    fun sendSocketEvent(event: String, chatId: Int) {
        socketRepository.handleEvent(event, chatId)
    }

    /**
     * The socket gets the access token (null when no token is stored) and the customer id (-1 when
     * none), then is re-initialized with force = true.
     */
    fun reconnectSocket() {
        val accountToken = secureRepository.token
        val userId = customerId ?: -1

        socketRepository.setSecret(accountToken?.accessToken)
        socketRepository.setUserId(userId)
        socketRepository.initialize(force = true)
    }

    suspend fun blockChat(chatId: Int) {
        remoteRepository.blockChat(chatId)
    }

    suspend fun unarchiveChat(chatId: Int) {
        remoteRepository.unarchiveChat(chatId)
    }

    suspend fun archiveChat(chatId: Int) {
        remoteRepository.archiveChat(chatId)
    }

    suspend fun restoreChat(chatId: Int) {
        remoteRepository.restoreChat(chatId)
    }

    suspend fun deleteChat(chatId: Int) {
        remoteRepository.deleteChat(chatId)
    }

    suspend fun deleteMessage(messageId: Int) {
        remoteRepository.deleteMessage(messageId)
    }

    suspend fun deleteMessages(chatId: Int) {
        remoteRepository.deleteMessages(chatId)
    }

    suspend fun updateChatStatus(chatId: Int, status: Int) {
        remoteRepository.updateChatStatus(chatId, status)
    }

    suspend fun loadCustomerInfo() = remoteRepository.getCustomerInfo()

    fun addCustomerTag(tag: String) {
        customerRepository.addTag(tag)
    }

    fun getCustomerUser(): HCUser? = customerRepository.user

    val initModel get() = secureRepository.initModel

    /**
     * Equal models leave everything as it is. Otherwise settings and customer data are cleared and
     * the secure data of the old domain removed before the new model and domain are saved.
     */
    fun setInitModel(initModel: InitModel) {
        val oldModel = secureRepository.initModel
        if (oldModel == initModel) return
        settingsRepository.clear()
        customerRepository.clear(true)
        secureRepository.remove(oldModel?.domain)
        secureRepository.saveInitModel(initModel)
        domainRepository.save(initModel.domain)
    }

    val customerToken get() = customerRepository.authToken

    val customerId get() = customerRepository.customerId

    val chatViewType get() = memoryRepository.chatViewType

    val gdprModel get() = memoryRepository.gdprModel

    val isPreChatEnabled get() = memoryRepository.isPreChatEnabled()

    fun setChatsEnabled(isEnabled: Boolean) {
        memoryRepository.setChatsEnabled(isEnabled)
    }

    val pendingMessages get() = memoryRepository.pendingMessages

    fun getKbEnabled(): Boolean {
        return memoryRepository.isKbEnabled()
    }

    fun setKbEnabled(value: Boolean) {
        memoryRepository.setKbEnabled(value)
    }

    // The knowledge-base screens: whether the application shows the search, and the KB sign-in.
    val isKbSearchEnabled get() = memoryRepository.isKbSearchEnabled()

    val kbToken get() = secureRepository.kbToken

    val savedLocale get() = memoryRepository.savedLocale

    val defaultLocale get() = settingsRepository.defaultLocale

    val articleLocale get() = settingsRepository.articleLocale

    fun setArticleLocale(locale: String) {
        settingsRepository.saveArticleLocale(locale)
    }

    suspend fun loadApplicationData(forceRemoteUpdate: Boolean) {
        // Fails with IllegalStateException when no init model is stored.
        val initModel =
            secureRepository.initModel ?: throw IllegalStateException("Application id not found")
        val appId = initModel.appId
        // Without forceRemoteUpdate the response cached for this appId is used, and a missing one
        // is fetched from the server.
        val response = (if (forceRemoteUpdate.not()) {
            settingsRepository.getApplicationResponse(appId)
        } else {
            remoteRepository.getApplication(appId)
        }) ?: remoteRepository.getApplication(appId)

        val agentsMapper = NApplicationAgentToHcUserModelMapper()
        // Agents are keyed by their id; when the response has none the map is null and saveAgents
        // is skipped.
        val agents = response.agents?.items?.values
            ?.associate { agent -> agent.id to agentsMapper.map(agent) }

        settingsRepository.setBrandingEnabled(response.isBrandingEnabled)
        settingsRepository.setRatingEnabled(response.isRatingEnabled)
        settingsRepository.setOutOfOfficeEnabled(response.isOutOfOffice)
        settingsRepository.saveChatsLimit(response.chatsLimit)
        settingsRepository.saveBotSettings(response.bot)
        settingsRepository.savePanelSettings(response.panel)

        memoryRepository.setKbVisible(response.isKbVisible)
        memoryRepository.setKbSearchEnabled(response.isKbSearchEnabled)

        // Pre-chat form
        val mapper = PreChatDataListMapper()
        val desktopPreChat = response.getPreChatSettings(true)
        val mobilePreChat = response.getPreChatSettings(false)

        // A disabled desktop or mobile form clears its stored items, so no items from an earlier
        // load remain.
        if (desktopPreChat.isEnabled) {
            val data = mapper.map(desktopPreChat.items)
            memoryRepository.setDesktopPreChatItems(data)
        } else {
            memoryRepository.clearDesktopPreChatItems()
        }

        if (mobilePreChat.isEnabled) {
            val data = mapper.map(mobilePreChat.items)
            memoryRepository.setMobilePreChatItems(data)
        } else {
            memoryRepository.clearMobilePreChatItems()
        }

        // Show pre-chat form flag
        if (desktopPreChat.isEnabled || mobilePreChat.isEnabled) {
            memoryRepository.setPreChatShowMode(response.preChatShowMode)
        }

        memoryRepository.setDesktopPreChatEnabled(desktopPreChat.isEnabled)
        memoryRepository.setMobilePreChatEnabled(mobilePreChat.isEnabled)

        // A customChatViewType of -1 means no local override, so type and mode come from the
        // response; any other value uses the custom type and mode.
        val chatViewTypeCode = when (customChatViewType()) {
            -1 -> SyneVikMainViewModel.ChatViewType.from(
                response.chatViewType,
                response.chatViewMode
            )
            else -> SyneVikMainViewModel.ChatViewType.from(customChatViewType(), customChatViewMode())
        }

        memoryRepository.setChatViewType(chatViewTypeCode)

        // A missing KB or chats flag in the response counts as enabled.
        setKbEnabled(response.isKbEnabled ?: true)
        setChatsEnabled(response.isChatsEnabled ?: true)

        agents?.let { memoryRepository.saveAgents(it) }

        // This cached response is what later non-forced loads and isWelcomeFormEnabled read for
        // the same appId.
        settingsRepository.saveApplication(appId, response)

        val appAttributes = response.applicationData
        val mobileAttributes = appAttributes?.attributes

        // A missing attributes block stores an empty app name, whereas applySettings skips a null
        // name.
        memoryRepository.saveAppName(mobileAttributes?.appName.orEmpty())
    }

    /**
     * The request and the mapper both use the article locale stored by getKnowledgeBaseConfig or
     * setArticleLocale.
     */
    suspend fun getKbCategory(categoryId: Int) = run {
        val category = remoteRepository.getKbCategory(categoryId, articleLocale)
        KbCategoryMapper(articleLocale).map(category)
    }

    suspend fun getKbCategories() = run {
        val locale = articleLocale
        val categories = remoteRepository.getKbCategories(locale)
        KbCategoriesListMapper(locale).map(categories)
    }

    suspend fun getKbArticlePreview(articleId: Int): MessageModel.Article {
        // The preview uses the article locale only when the options enable localized previews,
        // else the default locale.
        val locale = if (getOptions().isArticlesLocalizedPreviewEnabled) articleLocale else defaultLocale
        val nArticle = remoteRepository.getKbArticlePreview(articleId, locale)

        return MessageModel.Article(
            articleId,
            nArticle.title,
            nArticle.description
        )
    }

    /**
     * A view is counted once per article and locale: the server is called only when no local
     * viewing record exists, and the record is saved afterwards with customer id 0 when none is
     * stored.
     */
    suspend fun updateArticleViewers(articleId: Int, isLocalized: Boolean) {
        val locale = if (isLocalized) articleLocale else defaultLocale

        storageRepository.findViewedArticle(articleId, locale) ?: run {
            remoteRepository.updateArticleViewers(articleId, locale)

            val viewHistory = DViewingHistory(
                articleId = articleId,
                customerId = customerId ?: 0,
                locale = locale
            )

            storageRepository.saveViewingHistory(viewHistory)
        }
    }

    // Returns false when rating the article fails
    suspend fun rateArticle(
        id: Int,
        grade: Int,
        isLocalized: Boolean
    ): Boolean {
        return try {
            val locale = if (isLocalized) articleLocale else defaultLocale
            // -1 is sent when this article and locale have no stored rating.
            val previousRatingId = storageRepository.getRatingId(id, locale) ?: -1
            val ratingResponse = remoteRepository.rateArticle(
                id,
                grade,
                locale,
                previousRatingId
            )

            // When the response carries no id, the previous rating id is kept, so the local record
            // keeps its id.
            val newRatingId = ratingResponse.data?.id ?: previousRatingId

            val ratingHistory = DRatingHistory(
                id = newRatingId,
                articleId = id,
                rating = grade,
                customerId = customerId ?: 0,
                locale = locale
            )

            // A failure in the request or in saving makes the method return false; if only the
            // save fails, the server already holds the new rating.
            storageRepository.saveRatingHistory(ratingHistory)

            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The rating is looked up under the same locale choice rateArticle makes from isLocalized: the
     * article locale for a localized article, the default locale otherwise.
     */
    suspend fun getKbArticle(articleId: Int): KbArticle {
        val nArticle = remoteRepository.getKbArticle(articleId, articleLocale)

        val kbArticle = KbArticleMapper(articleLocale).map(nArticle)

        val actualLocale = if (kbArticle.isLocalized) articleLocale else defaultLocale
        val ratingHistory = storageRepository.getRatingHistory(articleId, actualLocale)
        kbArticle.setRating(ratingHistory?.rating)

        return kbArticle
    }

    suspend fun searchKb(query: String) = run {
        // The local copy makes the request and the mapper use one locale value.
        val articleLocale = articleLocale
        KbSearchMapper(articleLocale).map(remoteRepository.searchKb(query, articleLocale))
    }

    suspend fun setArticleFlag(articleId: Int, isFavorite: Boolean) {
        remoteRepository.setArticleFlag(articleId, isFavorite)
    }

    suspend fun signInKb(secretToken: String) {
        val kbToken = remoteRepository.signInKb(secretToken)
        secureRepository.saveKbToken(kbToken)
    }

    suspend fun getKnowledgeBaseConfig() = run {
        val knowledgeBaseConfig = remoteRepository.getKbConfig()

        // first throws NoSuchElementException when no language is marked as default.
        val defaultLocale = knowledgeBaseConfig.languages.first { kbLocale ->
            kbLocale.isDefault
        }.code
        val articleLocale = articleLocale

        // Persist the default locale if there is nothing for
        // the article locale yet or the lang isn't supported
        if (articleLocale.isBlank()) {
            settingsRepository.saveArticleLocale(defaultLocale)
        } else {
            val isSupported = knowledgeBaseConfig.languages.map { kbLocale ->
                kbLocale.code
            }.contains(articleLocale)

            if (!isSupported) {
                settingsRepository.saveArticleLocale(defaultLocale)
            }
        }
        // The default locale is stored on every call, whatever happened to the article locale.
        settingsRepository.saveDefaultLocale(defaultLocale)

        NKbConfigToKbConfigMapper().map(knowledgeBaseConfig)
    }

    val isNotificationsEnabled
        get() = checkNotificationsEnabled()

    private fun checkNotificationsEnabled(): Boolean {
        // A non-null override wins over the stored setting; isVisitorDataEnabled below works the
        // same way.
        return notificationsEnabledOverride() ?: settingsRepository.notificationsEnabled
    }

    fun getAgentModel(agentId: Int) = memoryRepository.getUserById(agentId)

    val isVisitorDataEnabled: Boolean
        get() = checkVisitorDataEnabled()

    /**
     * Wraps the stored user in a new HcUserModel on each read; null when no user is stored.
     */
    val userModel: HcUserModel?
        get() = customerRepository.user?.let { HcUserModel(it) }

    private fun checkVisitorDataEnabled(): Boolean {
        return visitorDataEnabledOverride() ?: settingsRepository.visitorDataEnabled
    }

    /** False while the organization's chats are disabled (the SDK is then HIDDEN). */
    fun isInitialized(): Boolean = memoryRepository.isInitialized()

    val inMemoryRepository get() = memoryRepository

    val hasPendingUpdates get() = memoryRepository.hasPendingUpdates()

    /**
     * Skipped when not logged in. Requests the first page with limit 1 and the default "unread"
     * ordering, and records whether any chat came back.
     */
    suspend fun checkCustomerHaveChats() {
        if (!isLoggedIn()) return

        val chats = getChatsPage(0, 1)
        setHasChats(chats.isNotEmpty())
    }

    /**
     * Returns null when the threshold is disabled, the timestamp is negative, there are no
     * creation times, or the limit or window is 0 or below. The first qualifying call stores
     * timestamp as the start of the cooldown window; chats created at or after that stamp are
     * counted, but elapsed time is measured from the current clock, not from timestamp. For
     * example, window 60000 ms, max 3, stamp 1000000, now 1020000 and 4 chats since the stamp give
     * ChatCreationThreshold(40000, 1).
     */
    fun getChatCreationThreshold(
        timestamp: Long,
        customerChatsCreationTime: List<Long>
    ): ChatCreationThreshold? {
        val tag = "ChatsThresholdWarden"

        if (settingsRepository.isChatsThresholdEnabled.not()) return null
        if (timestamp < 0) return null
        if (customerChatsCreationTime.isEmpty()) return null

        val maxChats = settingsRepository.maxChatsCount
        val chatsThresholdTimeMs = settingsRepository.chatsThresholdTime

        if (chatsThresholdTimeMs <= 0) return null
        if (maxChats <= 0) return null

        // The seconds value is used only in log messages.
        val chatsThresholdSeconds = chatsThresholdTimeMs / 1000 //in sec
        logger.debug(tag, "maxChatsCount = $maxChats, chatsCreationThresholdTime = ${chatsThresholdSeconds}s")

        var chatsCooldownStamp = settingsRepository.chatsCooldownTime
        if (chatsCooldownStamp <= 0) {
            chatsCooldownStamp = timestamp
            settingsRepository.setChatsCooldownTime(chatsCooldownStamp)
        }

        val newChats = customerChatsCreationTime.filter { createdAtMs ->
            createdAtMs >= chatsCooldownStamp
        }

        val newChatsCount = newChats.size

        val creationDiffMillis = System.currentTimeMillis() - chatsCooldownStamp
        val creationDiffSeconds = creationDiffMillis / 1000

        logger.debug(tag, "diff: ${creationDiffSeconds}s, chats count: $newChatsCount, time: [${customerChatsCreationTime.joinToString(", ") { createdAtMs -> createdAtMs.formatTime("hh:mm:ss dd:MM ") }}]")

        return if (creationDiffMillis < chatsThresholdTimeMs && newChatsCount >= maxChats) {
            val warning = chatsThresholdTimeMs - creationDiffMillis
            logger.debug(tag, "timer stared for ${warning / 1000}s")
            ChatCreationThreshold(warning, newChatsCount - maxChats)
        } else if (creationDiffMillis > chatsThresholdTimeMs) {
            logger.debug(tag, "threshold cleared 'cause creationDiffMillis = ${creationDiffSeconds}s and chatsCreationThresholdTime = ${chatsThresholdSeconds}s")
            settingsRepository.setChatsCooldownTime(null)
            return null
        } else {
            null
        }
    }

    // The chat screen's calls (HcChatViewModel).
    fun getOrganizationUsers(): List<HcUserModel> = memoryRepository.cachedUsers.filterIsInstance<HcUserModel>()

    /** The team counts as online while one of its agents is. */
    fun isOrganizationOnline() = getOrganizationUsers().any { it.isOnline }

    /** The waiting form shows unless the application is out of office (its last loaded settings). */
    fun isWelcomeFormEnabled() = secureRepository.initModel?.let { settingsRepository.getApplicationResponse(it.appId) }?.isOutOfOffice != true

    /** Departments are a field of the application's pre-chat form. */
    fun isDepartmentsEnabled() = isPreChatEnabled

    fun isRatingEnabled() = settingsRepository.isRatingEnabled()

    fun isBrandingEnabled() = settingsRepository.isBrandingEnabled()

    /** Status 5 is a closed chat. */
    suspend fun endChat(chatId: Int) = updateChatStatus(chatId, 5)

    /**
     * A null text is stored as an empty draft, the same as clearDraftMessage.
     */
    suspend fun saveDraftMessage(chatId: Int, text: String?) = storageRepository.updateChatDraft(chatId, text.orEmpty())

    suspend fun clearDraftMessage(chatId: Int) = storageRepository.updateChatDraft(chatId, "")

    suspend fun rateChat(chatId: Int, rating: Int) = remoteRepository.rateChat(chatId, rating)

    suspend fun markChatRead(chatId: Int, asComment: Boolean) = remoteRepository.markChatRead(chatId)
}
