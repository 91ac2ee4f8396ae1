/*
 * Drives a chat screen: it holds the open chat's id and state, loads the chat's info and its
 * messages in pages from the repository, and sends text, files and bot answers through the
 * messages sender. Results reach the screen through LiveData, one-shot LiveEvents and a StateFlow
 * of view states. Once start subscribes, events from the sender and the socket go to private
 * handlers, most of which check the chat id first; stop cancels those collectors. A chat id below
 * zero marks a new chat. Sending into a new chat may first need a department or pre-chat form or a
 * new customer, and the real chat id is filled in when the sender reports the chat created.
 */
package com.synevik.library.ui.screens.chat

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.gapps.library.api.VideoService
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.base.BaseViewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.DraftMessagesRepositoryI
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.repository.models.mappers.MessageMappers
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.user_model.NCustomerToHcUserModelMapper
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.repository.socket.SocketRepository.SocketEvent
import com.synevik.library.utils.customChatViewMode
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.chat.UserState
import com.synevik.library.ui.models.chat.UserStateData
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagesDataBundle
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.helpers.PreChatHelper
import com.synevik.library.ui.screens.chat.states.ChatViewState
import com.synevik.library.ui.screens.chat.states.MessageViewState
import com.synevik.library.utils.extensions.isNotFoundError
import com.synevik.library.utils.live_data.LiveEvent
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.uri.SUri

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Implements MetricsDelegate.Listener so that the metrics delegate it creates for a broadcast chat
 * can report back once a reply has been recorded.
 */
internal class HcChatViewModel(
    context: Context,
    repository: Repository,
    private val draftRepository: DraftMessagesRepositoryI,
    private val videoService: VideoService,
    private val messagesSender: MessagesSender,
    private val preChatHelper: PreChatHelper,
    private val messageMappers: MessageMappers,
    private val customerMapper: NCustomerToHcUserModelMapper,
    private val chatMapper: NChatDataToChatInfoMapper,
    private val logger: HcLogger
) : BaseViewModel(context, repository), MetricsDelegate.Listener {
    /**
     * Collector jobs added by subscribeOnEvents and cancelled together by stop.
     */
    private val jobs = ArrayList<Job>()
    /**
     * Created only for a broadcast chat, once its loaded messages carry broadcast data. It is
     * cleared when the listener reports a reply, so at most one exists at a time.
     */
    private var metricsDelegate: MetricsDelegate? = null
    var currentUser: HcUserModel? = null
    var assignee: HcUserModel? = null
    var chatInfo: ChatInfo? = null
    /**
     * Agent ids of the open chat's participants. setParticipantIds replaces them, the published
     * user list is built from them, and reset clears them.
     */
    private val participantIds = mutableSetOf<Int>()
    /**
     * Characters typed so far, collected by onInputChanged and compared against the formatted init
     * id.
     */
    private val inputBuilder = StringBuilder()
    /**
     * Makes sure the department or pre-chat form request is posted at most once for this view
     * model. reset does not clear it.
     */
    private var preChatFormShown = false

    private var pendingMessageId: String? = null
    /**
     * Message held back by sendMessage while a form or the customer has to come first.
     * createUserAndSendMessage sends it once the customer exists.
     */
    private var pendingMessage: MessageOutModel? = null
    /**
     * Main-thread handler that, together with the runnable below, debounces unread counts.
     * onUnreadChatsCountChanged reposts the runnable, so only the last count within two seconds is
     * published.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val unreadMessagesCountRunnable = NavCountersWait {
        updateUnreadCount(it)
    }
    val customerLiveData = MutableLiveData<Boolean>()
    val chatInfoLiveData = MutableLiveData<ChatInfo?>()
    val userStateLiveData = MutableLiveData<UserStateData>()
    val firstPageStateEvent = LiveEvent<LoadingState>()
    val olderPageStateEvent = LiveEvent<LoadingState>()
    val chatUsersLiveData = MutableLiveData<List<HcUserModel>>()
    val messageEvent = LiveEvent<MessageViewState>()
    val messagesLiveData = MutableLiveData<List<MessageModel>>()
    val mUnreadCountLiveData = MutableLiveData<Int>()
    val mFormRequestLiveData = MutableLiveData<ChatViewState>()
    val draftLiveData = MutableLiveData<String?>()
    val typingIndicatorEvent = LiveEvent<Boolean>()
    /**
     * Backing flow for view states, starting in Loading. As a StateFlow it keeps only the latest
     * state, and an emit equal to the current value reaches no collector.
     */
    private val viewStateFlow: MutableStateFlow<ChatViewState> = MutableStateFlow(ChatViewState.Loading)

    val viewState: StateFlow<ChatViewState>
        get() = viewStateFlow.asStateFlow()

    var departmentId: String? = null
        private set

    /**
     * Stops loadMessagesPage from starting overlapping requests. makeMessagesRequest resets it in
     * its finally block.
     */
    private var messagesLoading = false

    /**
     * -1 means there is no server chat yet. isCurrentChat, sendMessage and setChatReadState treat
     * only positive ids as real chats.
     */
    var chatId = -1
        private set

    val chatsAvailable = repository.isPreChatEnabled
    var broadcastChat = false
        private set
    var welcomeFormShown = false
        private set
    var newChat: Boolean = true
        private set

    val customer: HCUser?
        get() = repository.getCustomerUser()

    val mMyChatBlocked: Boolean
        get() {
            return repository.isNotificationsEnabled
        }

    fun isOrganizationOnline(): Boolean {
        return repository.isOrganizationOnline()
    }

    fun isCurrentChat(id: Int): Boolean {
        // Reads chatId once. For a new chat (-1) no id matches, so socket events for messages and
        // chats are ignored until the chat is created.
        val currentId = chatId
        return currentId > 0 && id == currentId
    }

    /**
     * Opens a chat. A negative id starts a new chat, which either asks once for the department
     * form or emits NewChat. Any other id reports the team state and loads that chat. Example:
     * setChatId(-1, false) with departments available and a saved customer posts
     * DepartmentsFormRequest; a second call posts nothing.
     */
    fun setChatId(id: Int, broadcast: Boolean) {
        newChat = id < 0
        if (newChat) {
            applyChatId(-1)
        }

        // For an existing chat this runs before the new id is applied, so the list still uses the
        // earlier participants; loadChatInfo publishes the chat's own users later.
        publishChatUsers()
        preChatHelper.setup(repository.getPreChatItems(), repository.getCustomerUser())
        // Uses the current chatId, which is -1 here for a new chat. For an existing chat,
        // applyChatSelection repeats this call with the new id.
        repository.setCustomerState(chatId, 0)
        if (newChat) {
            if (canShowDepartmentForm()) {
                if (!preChatFormShown) {
                    mFormRequestLiveData.postValue(ChatViewState.DepartmentsFormRequest)
                    preChatFormShown = true
                }
            } else {
                launch {
                    viewStateFlow.emit(ChatViewState.NewChat)
                }
            }
        } else {
            checkOrganizationOffline()
            applyChatSelection(id, broadcast)
        }
    }

    /**
     * The id is applied before loadChatInfo runs. A broadcast chat sets its view state
     * synchronously before that call.
     */
    private fun applyChatSelection(id: Int, broadcast: Boolean) {
        repository.setCustomerState(id, 0)
        applyChatId(id)
        broadcastChat = broadcast
        if (broadcastChat) viewStateFlow.value = ChatViewState.NewBroadcastChat
        // For a broadcast chat this loads nothing, because loadChatInfo skips broadcasts.
        loadChatInfo(id)
    }

    private fun applyChatId(id: Int) {
        chatId = id
    }

    /**
     * Loads only when no info is posted yet and the chat is an existing, non-broadcast one; reset
     * posts null so that another chat can load. On success it stores the info and assignee,
     * replaces the participants, reports the agent's online state, subscribes to typing for the
     * chat and publishes its users.
     */
    private fun loadChatInfo(id: Int) {
        if (chatInfoLiveData.value == null && !newChat && !broadcastChat) {
            launch {
                try {
                    val loadedInfo = repository.loadChat(id, broadcastChat)
                    chatInfo = loadedInfo
                    assignee = chatInfo?.assignee
                    setParticipantIds(loadedInfo.participantIds)
                    onOrganizationStateChanged(chatInfo?.isAgentOnline == true)
                    chatInfoLiveData.value = chatInfo

                    repository.socketRepository.subscribeForTypingEvents(id)
                    publishUsers(loadedInfo.participantIds.toSet())

                    // If the first page of messages arrived before the info, the rating check that
                    // makeMessagesRequest skipped runs here. That check needs posted info, so it
                    // returned false then.
                    val firstPageState = firstPageStateEvent.value
                    if (firstPageState is LoadingState.Loaded<*>) {
                        (firstPageState.data as MessagesDataBundle?)?.let { dataBundle ->
                            if (shouldShowRating(dataBundle.isRatingRequested)) {
                                requestRating(dataBundle.ratingRequestId)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // chat info stays unloaded on failure
                    SyneVikLogger.logError("loadChatInfo", e)
                }
            }
        }
    }

    /**
     * The callback always runs: with the loaded preview, or with an Article built from id 0 when
     * loading throws.
     */
    fun loadArticle(id: Int, callback: (MessageModel.Article) -> Unit) {
        launch {
            try {
                val article = repository.getKbArticlePreview(id)
                callback(article)
            } catch (e: Exception) {
                callback(MessageModel.Article(0))
                SyneVikLogger.logError("loadArticle", e)
            }
        }
    }

    /**
     * The rating request is hidden only after the server accepts the rating. On failure the error
     * is logged and the request stays visible.
     */
    fun rateChat(rating: Int) {
        launch {
            try {
                repository.rateChat(chatId, rating)
                viewStateFlow.emit(ChatViewState.RatingRequestGone)
            } catch (e: Exception) {
                SyneVikLogger.logError("rateChat", e)
            }
        }
    }

    /**
     * Called by start. Each handler it routes to checks the chat id itself where that matters, and
     * stop cancels both jobs.
     */
    private fun subscribeOnEvents() {
        jobs += launch {
            messagesSender.sendEvents().collect { event ->
                when (event) {
                    is MessagesSender.SendEvent.ChatCreated -> onChatCreated(event.chatData)
                    is MessagesSender.SendEvent.MessagesSent -> onMessagesSent(event.message)
                    is MessagesSender.SendEvent.TempMessageDataCreated -> onTempMessageDataCreated(event.messages)
                    is MessagesSender.SendEvent.MessageError -> onMessageError(event.chatId, event.messageCode)
                }
            }
        }
        // Socket events not listed fall into the else branch and are ignored. Team-online and
        // team-enabled events both recheck the organization state.
        jobs += launch {
            repository.socketRepository.events.collect { event ->
                when (event) {
                    is SocketEvent.ChatDeleted -> onChatDeleted(event.deleted)
                    is SocketEvent.NewMessage -> onNewMessage(event.message)
                    is SocketEvent.TypingMessage -> onTypingMessage(event.typingItem)
                    is SocketEvent.MessageChanged -> onMessageChanged(event.changed)
                    is SocketEvent.MessageDeleted -> onMessageDeleted(event.deleted)
                    is SocketEvent.ChatChanged -> onChatChanged(event.changed)
                    is SocketEvent.TeamOnline -> onSettingsChanged(event.settings)
                    is SocketEvent.TeamEnabled -> onSettingsChanged(event.settings)
                    is SocketEvent.ChatsUnreadChanged -> onUnreadChatsCountChanged(event.data)
                    is SocketEvent.AgentOnline -> onUserChanged(event.userChangedData)
                    is SocketEvent.CustomerChanged -> onUserChanged(event.userChangedData)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Errors are only logged, and no view state is emitted here.
     */
    fun endChat() {
        launch {
            try {
                repository.endChat(chatId)
            } catch (e: Exception) {
                SyneVikLogger.logError("endChat", e)
            }
        }
    }

    /**
     * Stores the department picked in the department form and passes it to the pre-chat helper,
     * then reports the team state and emits NewChat. sendMessage later sends the id as an int,
     * which becomes null if the id is not numeric.
     */
    fun setDepartmentId(id: String?) {
        launch {
            departmentId = id
            preChatHelper.setDepartmentId(id)
            checkOrganizationOffline()
            viewStateFlow.emit(ChatViewState.NewChat)
        }
    }

    /**
     * Emits WaitingFormRequestGone only when requestWelcomeForm had shown the form. It then clears
     * the flag, so a later request can show the form again.
     */
    private fun hideWelcomeForm() {
        launch {
            if (welcomeFormShown) {
                viewStateFlow.emit(ChatViewState.WaitingFormRequestGone)
                welcomeFormShown = false
            }
        }
    }

    /**
     * Maps the repository's online flag to TeamOnline or TeamOffline.
     */
    private fun checkOrganizationOffline() {
        launch {
            if (repository.isOrganizationOnline()) {
                viewStateFlow.emit(ChatViewState.TeamOnline)
            } else {
                viewStateFlow.emit(ChatViewState.TeamOffline)
            }
        }
    }

    /**
     * For a new chat the first page is marked loaded with an empty bundle, so the screen leaves
     * its loading state. When canSendMessage says no, the message is stored as pendingMessage and
     * nothing is sent. Otherwise the text and the file go out as two separate sends, with a null
     * chat id while no server chat exists.
     */
    fun sendMessage(text: String?, metadata: String?, replyMessageId: String?, uri: SUri?) {
        // This is read before canSendMessage runs, because that call may start creating a
        // customer.
        val organizationOnline = repository.isOrganizationOnline()
        val canSend = canSendMessage()
        if (newChat) {
            postLoadingState(true, LoadingState.Loaded(MessagesDataBundle()))
        }
        if (!canSend) {
            // keep the message until the customer is created
            val messageId = UUID.randomUUID().toString()
            pendingMessageId = messageId
            pendingMessage = MessageOutModel(chatId, text, replyMessageId?.toIntOrNull(), files = uri?.let { listOf(MessageOutModel.File(it)) })
            return
        }
        // Example: the first message in a new chat, with a saved customer and no required form.
        // canSend is true, so the welcome form is requested and the text is sent with sendTo null.
        if (canSend && newChat) {
            requestWelcomeForm()
        }
        val sendTo = chatId.takeIf { it > 0 }
        if (text != null) {
            // The reply id is passed as an int; an id that is not numeric becomes null.
            launch { messagesSender.sendMessage(sendTo, text, replyMessageId?.toIntOrNull(), null, organizationOnline, broadcastChat, departmentId?.toIntOrNull()) }
            clearDraft()
        }
        if (uri != null) {
            launch { messagesSender.sendFile(sendTo, listOf(MessageOutModel.File(uri))) }
        }
    }

    /**
     * Each field of the given user overrides the saved customer when it is not null; when no
     * customer is saved, the given user is used as is. With no user argument, newUser is null.
     * Once the repository returns a user, the method reloads the customer and reconnects the
     * socket. It then sends any pending message through sendFile, with the text argument taking
     * precedence, and requests the welcome form.
     */
    fun createUserAndSendMessage(user: HCUser? = null, text: String? = null) {
        val savedUser = repository.getCustomerUser()
        // Example: the saved customer has a name and a phone, and the given user has only a phone.
        // The copy keeps the saved name and takes the new phone.
        val newUser = if (user != null) savedUser?.let { saved -> saved.copy(name = user.name ?: saved.name, email = user.email ?: saved.email, phone = user.phone ?: saved.phone) } ?: user else null
        launch {
            try {
                val userData = prepareUserData(newUser)
                val createdUser = repository.updateUser(userData.deviceOut, false)
                if (createdUser != null) {
                    loadCurrentCustomer()
                    repository.reconnectSocket()
                    // The pending message is cleared before sending, so a later call cannot send
                    // it again.
                    pendingMessage?.let { pending ->
                        pendingMessage = null
                        messagesSender.sendFile(chatId.takeIf { it > 0 }, pending.files.orEmpty(), text ?: pending.text)
                    }
                    requestWelcomeForm()
                }
            } catch (e: Exception) {
                SyneVikLogger.error("HCLog", "Can't update or create user: " + e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * A null url gets an immediate answer: a preview model that carries the error text. Otherwise
     * the video service calls back.
     */
    fun loadVideo(url: String?, callback: (VideoPreviewModel) -> Unit) {
        if (url == null) {
            callback(VideoPreviewModel("", null, null, "no url"))
            return
        }
        videoService.loadVideoPreview(url, { callback(it) })
    }

    /**
     * The reply value is the chosen variant's value, or else the free answer, or else the feature
     * value. The second field is set only when a variant was chosen. The bot answer request is
     * hidden at once, without waiting for the send.
     */
    fun sendBotAnswer(
        parameters: MessageModel.BotParameters,
        variant: MessageModel.AnswerVariant? = null,
        answer: String? = null,
        featureValue: String? = null
    ) {
        val reply = MessageOutModel.BotAnswer.Reply(variant?.value ?: answer ?: featureValue, variant?.value)
        launch {
            messagesSender.sendBotAnswer(chatId, MessageOutModel.BotAnswer(MessageOutModel.BotAnswer.Variables(reply)))
        }
        clearDraft()
        viewStateFlow.value = ChatViewState.ChatBotAnswerRequestGone
    }

    /**
     * The metrics delegate calls this after a reply is reported. With the delegate dropped, later
     * link clicks are not reported for this chat.
     */
    override fun onMessageReplied() {
        metricsDelegate = null
    }

    /**
     * A null type is ignored, and clicks are reported only while a metrics delegate exists.
     */
    fun reportBroadcast(
        type: MessageModel.Broadcast.Type?,
        chatLinkId: Int?
    ) {
        type ?: return
        metricsDelegate?.setBroadcastMessageClicked(type, chatLinkId)
    }

    /**
     * Sends a typing notification with the customer's name, id and avatar and the given value. It
     * is skipped for a new chat, while the repository refreshes, or before currentUser is loaded.
     */
    fun submitUserData(number: String?) {
        if (!newChat && !repository.isRefreshing) {
            val user = currentUser ?: return
            repository.socketRepository.notifyTyping(
                chatId,
                user.name(),
                user.id,
                user.avatarUrl,
                number
            )
        }
    }

    /**
     * Launching with NonCancellable lets the save finish even when the surrounding scope is
     * cancelled on leaving the screen.
     */
    fun saveDraftMessage(text: String?) {
        if (newChat) return
        launch(NonCancellable) {
            repository.saveDraftMessage(chatId, text)
        }
    }

    private fun clearDraft() {
        launch {
            repository.clearDraftMessage(chatId)
        }
    }

    /**
     * Shows the waiting form only when welcome forms are enabled and the team is online. It shows
     * the form once, until hideWelcomeForm clears the flag.
     */
    private fun requestWelcomeForm() {
        launch {
            if (!welcomeFormShown && canShowWelcomeForm()) {
                viewStateFlow.emit(ChatViewState.WaitingFormRequestVisible)
                welcomeFormShown = true
            }
        }
    }

    private fun canShowWelcomeForm(): Boolean {
        return repository.isWelcomeFormEnabled() && repository.isOrganizationOnline()
    }

    /**
     * Needs departments to pick from, a new chat, a saved customer and departments enabled.
     */
    private fun canShowDepartmentForm(): Boolean {
        return preChatHelper.hasDepartments() && newChat &&
                repository.getCustomerUser() != null && repository.isDepartmentsEnabled()
    }

    // false when a form or the customer has to be created before sending
    private fun canSendMessage(): Boolean {
        if (!newChat) {
            return true
        }
        // A required form is requested only once. After it has been shown, the code falls through
        // to true, so the next send goes ahead without the customer check.
        if (preChatHelper.isFormRequired()) {
            if (!preChatFormShown) {
                mFormRequestLiveData.postValue(ChatViewState.PreChatFormRequest)
                preChatFormShown = true
                return false
            }
        } else if (repository.getCustomerUser() == null) {
            createUserAndSendMessage()
            return false
        }
        return true
    }

    /**
     * Marks the chat read only for an existing chat and only when read status is enabled. It runs
     * after a new message arrives and after the customer's own message is sent.
     */
    fun setChatReadState() {
        if (chatId > 0 && repository.advancedSettingsRepository.isReadStatusEnabled()) {
            launch {
                try {
                    repository.markChatRead(chatId, broadcastChat)
                } catch (e: Exception) {
                    SyneVikLogger.logError("setChatReadState", e)
                }
            }
        }
    }

    /**
     * Online, non-deleted organization users; used when no participant ids are known.
     */
    private fun getOnlineUsers(): List<HcUserModel> =
        repository.getOrganizationUsers().filter { it.isOnline && !it.isDeleted }

    /**
     * Example: for ids {3, 7} where only 3 resolves to an agent, the result is a one-item list.
     * Null or empty ids give every online user instead.
     */
    private fun buildUserList(ids: Set<Int>?): List<HcUserModel> =
        if (ids.isNullOrEmpty()) {
            getOnlineUsers()
        } else {
            val targets = ArrayList<HcUserModel>()
            ids.forEach {
                agentById(it)?.let { u ->
                    targets.add(u)
                }
            }
            targets
        }

    /**
     * Posts asynchronously, while publishChatUsers sets the value at once.
     */
    private fun publishUsers(ids: Set<Int>?) {
        chatUsersLiveData.postValue(buildUserList(ids))
    }

    /**
     * A new chat shows the online users; an existing chat shows its current participants.
     */
    private fun publishChatUsers() {
        val list = if (newChat) emptySet<Int>() else participantIds
        chatUsersLiveData.value = buildUserList(list)
    }

    /**
     * Runs only when the customer is logged in. It reconnects the socket for an existing chat,
     * then reads the user model and posts whether one exists.
     */
    private fun loadCurrentCustomer() {
        if (repository.isLoggedIn()) {
            refreshChatState()
            launch {
                currentUser = repository.userModel
                customerLiveData.value = currentUser != null
            }
        }
    }

    /**
     * A null count is published as 0.
     */
    fun updateUnreadCount(count: Int?) {
        mUnreadCountLiveData.postValue(count ?: 0)
    }

    fun loadDraftMessage() {
        if (!newChat) {
            launch {
                draftLiveData.value = draftRepository.getDraft(chatId)
            }
        }
    }

    fun refreshChatState() {
        if (!newChat) {
            repository.reconnectSocket()
        }
    }

    fun initialize() {
    }

    /**
     * The collectors start before the customer load, which may reconnect the socket.
     */
    fun start() {
        subscribeOnEvents()
        loadCurrentCustomer()
    }

    fun showTypingIndicator() {
        typingIndicatorEvent.value = true
    }

    fun hideTypingIndicator() {
        typingIndicatorEvent.value = false
    }

    /**
     * Stops typing events for the current chat and cancels every collector job; the jobs
     * themselves stay in the list.
     */
    fun stop() {
        repository.socketRepository.unsubscribeFromTypingEvents(chatId)
        jobs.forEach {
            it.cancel()
        }
    }

    /**
     * Replaces the participant ids rather than merging them; null leaves the set empty.
     */
    fun setParticipantIds(chatIds: Set<Int>?) {
        participantIds.clear()
        if (chatIds != null) {
            participantIds.addAll(chatIds)
        }
    }

    // pads the id on the left with '9' up to four digits
    private fun formatChatId(chatId: Int?): String {
        if (chatId == null)
            return "0000"

        // Example: 42 becomes 9942, and 12345 is returned unchanged. A negative id such as -5 has
        // two characters, so it gets two nines: 99-5.
        val value = chatId.toString()
        return if (value.length >= 4) {
            value
        } else {
            val padded = StringBuilder()
            val padCount = 4 - value.length

            for (i in 0 until padCount)
                padded.append("9")
            padded.append(value)
            padded.toString()
        }
    }

    private fun showChatBotAnswer(
        parameters: MessageModel.BotParameters,
        operator: HcUserModel?
    ) {
        viewStateFlow.value = ChatViewState.ChatBotAnswerRequestVisible(parameters, operator)
    }

    // typing the formatted init id sends the indicator event
    fun onInputChanged(value: String) {
        // Example with appId 42, so the code is 9942: typing 9, 9, 4, 2 builds 9942 and shows the
        // indicator. Typing 8 first is not a prefix of the code, so the buffer is cleared. Each
        // value is appended whole, so a pasted string counts as one step.
        inputBuilder.append(value)
        val input = inputBuilder.toString()
        val code = formatChatId(repository.initModel?.appId)

        if (input == code) {
            showTypingIndicator()
        } else if (!code.startsWith(input)) {
            inputBuilder.clear()
        }
        // The buffer is cleared after any full-length input, matched or not, so the next attempt
        // starts fresh.
        if (input.length == code.length) {
            inputBuilder.clear()
        }
    }

    /**
     * Runnable that holds the latest count. When the handler runs it after the delay, it passes
     * the stored count to its callback.
     */
    class NavCountersWait(
        private val onMessageOrTimeOut: (Int) -> Unit
    ) : Runnable {
        private var count = 0

        fun updateCount(value: Int) {
            count = value
        }

        override fun run() {
            onMessageOrTimeOut(count)
        }
    }

    private fun onNewMessage(message: NMessage) {
        handleNewMessage(message)
    }

    /**
     * Ignores messages for other chats. For the current chat it emits the mapped message, hides
     * the welcome form and marks the chat read.
     */
    private fun handleNewMessage(message: NMessage) {
        launch {
            if (isCurrentChat(message.chatId)) {
                messageEvent.value = MessageViewState.NewMessages(listOf(messageMappers.messageMapper.map(message)))
                hideWelcomeForm()
                setChatReadState()
            }
        }
    }

    /**
     * Shows the messages the sender created locally as pending bubbles, mapped from their out
     * models. This event is not filtered by chat.
     */
    private fun onTempMessageDataCreated(list: List<MessageOutModel>) {
        launch {
            val mapper = messageMappers.outModelMapper
            messageEvent.value = MessageViewState.NewMessages(list.map { mapper.map(it).apply { isPending = true } })
        }
    }

    /**
     * Only errors for the current chat id emit an Error state, which carries the message code.
     */
    private fun onMessageError(id: Int, messageId: String?) {
        launch {
            if (id == chatId) {
                logger.log("Chat", "Message not sent: $messageId")
                viewStateFlow.emit(ChatViewState.Error(messageId))
            }
        }
    }

    /**
     * When the open chat is deleted, the customer is reset and ChatDeleted is emitted.
     */
    private fun onChatDeleted(data: NChatData) {
        launch {
            if (isCurrentChat(data.id)) {
                repository.resetCustomer()
                viewStateFlow.emit(ChatViewState.ChatDeleted)
            }
        }
    }

    private fun onMessagesSent(message: NMessage?) {
        launch {
            if (message != null && isCurrentChat(message.chatId)) {
                setChatReadState()
            }
        }
    }

    private fun onMessagesLoaded(id: Int, messages: List<MessageModel>) {
        if (id != chatId) return
        // A broadcast chat is reported once its broadcast data is known: opened now, a link tap and a reply later.
        if (broadcastChat && metricsDelegate == null) {
            messages.firstNotNullOfOrNull { it.broadcast }?.let {
                metricsDelegate = MetricsDelegate(repository, it, this).apply { setBroadcastChatOpened() }
            }
        }
        // Each loaded page replaces the list value; the page is not merged with earlier ones here.
        messagesLiveData.postValue(messages)
    }

    /**
     * Every typing event posts SOMEONE_TYPING with the mapped customer. There is no chat filter
     * here.
     */
    private fun onTypingMessage(customer: NCustomer) {
        launch {
            userStateLiveData.postValue(
                UserStateData(UserState.SOMEONE_TYPING, customerMapper.map(customer))
            )
        }
    }

    /**
     * Edits for other chats are skipped.
     */
    private fun onMessageChanged(edit: MessageSocketEdit) {
        launch {
            val mapper = messageMappers.socketEditMapper
            if (edit.chatId != chatId) return@launch
            messageEvent.postValue(MessageViewState.UpdateMessage(mapper.map(edit)))
        }
    }

    /**
     * Each deleted id gets its own DeleteMessage, built on a bare model that carries only the id
     * and the deleted flag.
     */
    private fun onMessageDeleted(deleted: MessagesSocketDeleted) {
        if (deleted.chatId != chatId) return
        deleted.ids.forEach { id ->
            val model = MessageModel()
            model.id = id
            model.isDeleted = true
            messageEvent.postValue(MessageViewState.DeleteMessage(model))
        }
    }

    /**
     * Only the status of the cached info changes. The users are republished from the cached
     * participant ids.
     */
    private fun onChatChanged(changed: SChatChanged) {
        if (!isCurrentChat(changed.chatId)) return
        // Updates the cached ChatInfo in place; null is posted if no info was loaded.
        chatInfoLiveData.postValue(chatInfo?.apply {
            status = changed.status
        })
        publishUsers(participantIds)
    }

    /**
     * While a rating request is showing, the team state is not re-emitted, because the new state
     * would replace that view state.
     */
    private fun onSettingsChanged(settings: SSettings) {
        logger.log("Chat", "Settings changed: $settings")
        if (viewStateFlow.value !is ChatViewState.RatingRequestVisible) {
            checkOrganizationOffline()
        }
    }

    /**
     * Example: counts of 3 and then 5 arriving within two seconds publish only 5, two seconds
     * after the second event.
     */
    private fun onUnreadChatsCountChanged(unreadChatsCount: SUnreadChatsCount) {
        handler.removeCallbacks(unreadMessagesCountRunnable)
        unreadMessagesCountRunnable.updateCount(unreadChatsCount.count)
        handler.postDelayed(unreadMessagesCountRunnable, 2000L)
    }

    /**
     * Maps the user id to an agent model, which is null if unknown. ONLINE is posted only when
     * isOnline is true; false or null posts OFFLINE.
     */
    private fun onUserChanged(changed: SUserChanged) {
        val user = agentById(changed.id)
        val data = if (changed.isOnline == true) UserStateData(UserState.ONLINE, user)
        else UserStateData(UserState.OFFLINE, user)
        userStateLiveData.postValue(data)
    }

    /**
     * Sets a state with no user model, based on the chat's agent-online flag.
     */
    private fun onOrganizationStateChanged(online: Boolean) {
        userStateLiveData.value =
            if (online) UserStateData(UserState.ONLINE) else UserStateData(UserState.OFFLINE)
    }

    /**
     * Needs posted chat info. Example: rating enabled, a rating requested, no rating yet and
     * status 5 give true; a rating already set gives false.
     */
    private fun shouldShowRating(ratingRequested: Boolean): Boolean {
        val info = chatInfoLiveData.value ?: return false
        return repository.isRatingEnabled() && ratingRequested && info.rating == null && info.status == 5
    }

    private fun requestRating(id: Int) {
        launch {
            viewStateFlow.emit(ChatViewState.RatingRequestVisible(id))
        }
    }

    /**
     * The first page and older pages report on separate events.
     */
    private fun postLoadingState(firstPage: Boolean, state: LoadingState) {
        if (firstPage) {
            firstPageStateEvent.value = state
        } else {
            olderPageStateEvent.value = state
        }
    }

    /**
     * Receives the first item of a page. When that item has the bot enabled, its bot parameters
     * must be non-null, and the answer request is shown with the item's author as operator.
     * Otherwise the request is hidden.
     */
    private fun handleBotMessage(last: MessageModel?) {
        if (last != null && last.isBotEnabled) {
            val botParams = last.botParameters!!
            showChatBotAnswer(botParams, last.authorId?.let {
                agentById(it.toInt())
            })
        } else {
            viewStateFlow.value = ChatViewState.ChatBotAnswerRequestGone
        }
    }

    /**
     * The page size is 20, and the offset is passed through. The call is ignored for a new chat or
     * while a page is loading.
     */
    fun loadMessagesPage(
        offset: Int
    ) {
        if (!newChat && !messagesLoading) {
            messagesLoading = true
            makeMessagesRequest(chatId, 20, offset) { _, messages ->
                onMessagesLoaded(chatId, messages)
            }
        }
    }

    /**
     * Loads the first page only while the socket is neither connected nor reconnecting and the
     * customer is logged in.
     */
    fun loadInitialMessages() {
        val notConnected = !repository.socketRepository.isConnected()
        val notReconnecting = !repository.socketRepository.isReconnecting()
        val loggedIn = repository.isLoggedIn()
        if (notConnected && notReconnecting && loggedIn && !newChat) {
            loadMessagesPage(0)
        }
    }

    /**
     * Offset 0 counts as the first page. Its loading states go to firstPageStateEvent, and only
     * that page is checked for a bot message. A rating request takes precedence over the bot
     * check. A not-found error resets the customer and emits ChatDeleted; any other error posts an
     * Error state. The loading flag is always released in finally.
     */
    private fun makeMessagesRequest(
        chatId: Int,
        limit: Int,
        offset: Int,
        fromId: Long? = null,
        callback: (Int, List<MessageModel>) -> Unit
    ) {
        val isFirstPage = offset == 0
        launch {
            postLoadingState(isFirstPage, LoadingState.Loading("messages"))
            try {
                val dataBundle =
                    repository.loadMessagesPage(chatId, limit, offset, fromId, broadcastChat)
                val messages = dataBundle.messages
                with(dataBundle) {
                    if (shouldShowRating(isRatingRequested)) {
                        requestRating(ratingRequestId)
                    } else if (isFirstPage) {
                        handleBotMessage(messages.firstOrNull())
                    }
                }
                // The callback runs before Loaded is posted, so the messages are published before
                // the loaded state.
                callback(offset, messages)
                postLoadingState(isFirstPage, LoadingState.Loaded(dataBundle, "messages"))
            } catch (e: Exception) {
                e.printStackTrace()
                if (!e.isNotFoundError()) {
                    postLoadingState(
                        isFirstPage,
                        LoadingState.Error("messages", e.localizedMessage)
                    )
                    SyneVikLogger.error(
                        "makeMessagesRequest",
                        "error loading: chat $chatId, error: ${e.localizedMessage}"
                    )
                } else {
                    repository.resetCustomer()
                    viewStateFlow.emit(ChatViewState.ChatDeleted)
                }
            } finally {
                messagesLoading = false
            }
        }
    }

    /**
     * For a broadcast chat, the new id replaces the broadcast id, and the old chat is removed over
     * the socket. The reply is reported to metrics before the chat stops being a broadcast. After
     * that, the new chat's info, id and version are stored, newChat is cleared, typing is
     * subscribed and ChatCreated is emitted.
     */
    private fun onChatCreated(chat: NChatData) {
        launch {
            if (broadcastChat) {
                val prevId = chatId
                applyChatId(chat.id)
                repository.sendSocketEvent("removeChat", prevId)

                metricsDelegate?.setBroadcastMessageReplied()
                broadcastChat = false
            }

            // The created id is kept until clearNewChatIdInfo, so the screen can read it.
            newChatIdInfo = chat.id
            chatInfo = chatMapper.map(chat)
            assignee = chatInfo?.assignee
            applyChatId(chat.id)
            repository.setCustomerState(chat.id, chat.version)
            chatInfoLiveData.value = chatInfo

            newChat = false
            repository.socketRepository.subscribeForTypingEvents(chatId)

            viewStateFlow.emit(ChatViewState.ChatCreated(chat.id))
            // the socket may have told the first message before the chat was known: it replaces the pending bubble here
            chat.lastMessage?.let(::handleNewMessage)
            // Marks the chat read when the new chat already has a last message.
            onMessagesSent(chat.lastMessage)
            publishUsers(participantIds)
        }
    }

    // What the chat screen asks about the open chat.
    var newChatIdInfo = -1
        private set

    fun clearNewChatIdInfo() {
        newChatIdInfo = -1
    }

    fun agentById(id: Int): HcUserModel? = repository.getAgentModel(id)

    /** Forgets the previous chat before another one is set. */
    fun reset() {
        // broadcastChat, departmentId and the form flags keep their values.
        chatId = -1
        newChat = true
        chatInfo = null
        assignee = null
        participantIds.clear()
        chatInfoLiveData.value = null
    }

    /**
     * True for an existing chat unless its info says it is inactive; missing info counts as
     * active.
     */
    fun hasActiveChat() = !newChat && chatInfo?.isActive != false

    /** Status 5 is a closed chat. */
    fun isClosed() = chatInfo?.status == 5

    /** The chat is shown inside the host's own screen (custom chat view mode). */
    fun isEmbedded() = customChatViewMode() == 1

    fun chatViewType() = repository.chatViewType

    fun needsShowBranding() = repository.isBrandingEnabled()

    /** The customer may end an open, existing chat. */
    fun isMoreMenuAvailable() = !newChat && !isClosed()

    companion object
}
