/*
 * Runs a chat screen between a user and agents: a paged message list, an input bar, a toolbar and
 * a bottom sheet for knowledge-base articles, with user actions turned into HcChatViewModel calls.
 * onCreate reads the creation arguments and pushes them into the ViewModel. onViewCreated builds
 * the ChatWarden, which takes over input, bot-lock and rating state, and initState starts the
 * loading. Results come back through LiveData observers and a view-state flow, and their handlers
 * update the adapter, toolbar, child forms and warden. Actions that need a permission resume in
 * onRequestPermissionsResult by request code, and a shared flag in the companion tells other code
 * whether a chat screen is resumed.
 */
package com.synevik.library.ui.screens.chat

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.gapps.library.api.models.video.VideoPreviewModel
import com.gapps.library.ui.bottom_menu.BottomVideoController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.core.HcNotificationResultReceiver
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.databinding.FragmentHcChatBinding
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.ui.models.chat.ChatInfo
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.chat.UserState
import com.synevik.library.ui.models.chat.UserStateData
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.models.messages.MessagesDataBundle
import com.synevik.library.ui.models.messages.buildMessageMenu
import com.synevik.library.ui.models.messages.createEndChatItems
import com.synevik.library.ui.models.messages.getAttachmentPickerItems
import com.synevik.library.ui.models.preview.PreviewerModel
import com.synevik.library.ui.screens.chat.adapters.ChatViewHolderFactory
import com.synevik.library.ui.screens.chat.adapters.MessagesAdapter
import com.synevik.library.ui.screens.chat.adapters.MessagesListener
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.HcPreChatFragment
import com.synevik.library.ui.screens.chat.additional_views.welcome_form.HCWaitingMessageFormFragment
import com.synevik.library.ui.screens.chat.states.ChatViewState
import com.synevik.library.ui.screens.chat.states.MessageViewState
import com.synevik.library.ui.screens.file_picker.PhotoVideoPickerSheet
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment
import com.synevik.library.ui.screens.main.SyneVikMainViewModel
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.bottom_menu.BottomMenuController
import com.synevik.library.utils.bottom_menu.BottomMenuDataItem
import com.synevik.library.utils.cancel_popup.showAlert
import com.synevik.library.utils.cancel_popup.showText
import com.synevik.library.utils.dialog.ChoiceDialog
import com.synevik.library.utils.dialog.PermissionsDialog
import com.synevik.library.utils.dialog.showBottomMenu
import com.synevik.library.utils.dialog.showEndChatConfirmDialog
import com.synevik.library.utils.extensions.bindBranding
import com.synevik.library.utils.extensions.cancelNotificationByChatId
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.copyToClipboard
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.handleSpecialLink
import com.synevik.library.utils.extensions.hasStoragePermissions
import com.synevik.library.utils.extensions.hideKeyboard
import com.synevik.library.utils.extensions.hideKeyboardOnScroll
import com.synevik.library.utils.extensions.notifyEvent
import com.synevik.library.utils.extensions.openBrandingPage
import com.synevik.library.utils.extensions.openInBrowser
import com.synevik.library.utils.extensions.popAllBackStack
import com.synevik.library.utils.extensions.requestMediaPermissions
import com.synevik.library.utils.extensions.setupOverScroll
import com.synevik.library.utils.extensions.shareFile
import com.synevik.library.utils.extensions.showWithBackStack
import com.synevik.library.utils.extensions.toValidUrl
import com.synevik.library.utils.list.EndlessRecyclerViewScrollListener
import com.synevik.library.utils.list.SpeedyLinearLayoutManager
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.screen_helpers.openKbArticle
import com.synevik.library.utils.text.ThrottleTypingWatcher
import com.synevik.library.utils.text.TypingHandler
import com.synevik.library.utils.upload_download.DownloaderDelegate
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.divider.MarginItemDecoration
import com.synevik.library.utils.views.edit_text.RichEditText
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView
import com.synevik.library.utils.views.input.HcInputView
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * The fragment is the callback target of the chat's helpers. ChatWarden, the messages adapter
 * through MessagesListener, the pre-chat form, the article view, the media picker and the
 * downloader all call back into it, and most callbacks end in a ViewModel call or a change to the
 * bound views.
 */
internal class HcChatFragment : BaseFragment(),
    HcPreChatFragment.Listener,
    DownloaderDelegate.Listener,
    MessagesListener,
    ChatWarden.Listener,
    HcKbBaseArticleFragment.Listener,
    PhotoVideoPickerSheet.Listener {

    /**
     * Hosts that want chat-exit events implement this. onAttach keeps the host only when its
     * context is a Listener, and exitChat then calls onChatClosed on it.
     */
    interface Listener : BaseFragment.Listener {
        fun onChatClosed()
    }

    /**
     * The ViewModel belongs to the fragment, not to its view, so it outlives each view that
     * onDestroyView tears down and keeps the chat id and unread count set in onCreate.
     */
    private val viewModel: HcChatViewModel by viewModel()

    private var listener: Listener? = null

    /**
     * Set in onCreateView and cleared as the last step of onDestroyView. binding() throws a
     * NullPointerException outside that span, so callbacks that can arrive later check view or
     * binding first.
     */
    private var binding: FragmentHcChatBinding? = null
    /**
     * Cached by the bottomSheet getter and cleared together with the binding, because each new
     * view has its own sheet view.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Created in onViewCreated and dropped in onDestroyView. requireWarden() throws outside that
     * window, while isBlockedByBot reads the field null-safely and answers false.
     */
    private var chatWarden: ChatWarden? = null

    /**
     * Starts from the arguments and is rewritten by updateToolbarState. handleMediaBundle reads it
     * to refuse shared media in a closed chat.
     */
    private var isClosed: Boolean = false
    /**
     * Only decides whether the toolbar's home button starts visible; onChatCreated shows the
     * button later in any case.
     */
    private var hasChats: Boolean = false
    private var isTablet: Boolean = false

    /**
     * Built in onViewCreated once a context is known, then stopped and dropped in onDestroyView.
     * Callers use ?., so typing events that arrive after that are ignored.
     */
    private var typingHandler: TypingHandler? = null

    /**
     * The Lazy object is kept apart from the delegate so that onDestroyView can call
     * isInitialized(). A downloader is then released only if one was ever created, instead of
     * being created just to be released.
     */
    private val downloaderLazy = lazy { DownloaderDelegate(context) }
    private val downloader: DownloaderDelegate by downloaderLazy
    /**
     * onLoadingStateChanged resets this listener whenever the first page reloads, so page counting
     * starts over.
     */
    private val pagingScrollListener: EndlessRecyclerViewScrollListener by lazy { createPagingScrollListener() }

    // Notification receiving
    private val notificationReceiver: BroadcastReceiver = createNotificationReceiver()

    /**
     * Shared between the fragment and the adapter. onCreate gives it the theme and builds its view
     * pool, which initMessagesList then hands to the RecyclerView.
     */
    private val chatViewHolderFactory: ChatViewHolderFactory by lazy { ChatViewHolderFactory(this) }
    /**
     * onDestroyView cancels the watcher before the binding is cleared, because its callbacks read
     * binding().
     */
    private val throttleTypingWatcher: ThrottleTypingWatcher by lazy { createThrottleTypingWatcher() }
    private val logger: HcLogger by inject()
    /**
     * Created with the messagesList of whatever view exists on first access, so it must first be
     * touched after onCreateView; initMessagesList does that.
     */
    private val messagesAdapter: MessagesAdapter by lazy { createMessagesAdapter() }

    private var isBroadcastChat: Boolean = false

    /**
     * Builds the BottomSheetBehavior from the current binding on first access and then reuses it.
     * Because it relies on binding(), touching it without a view throws, which is why isSheetOpen
     * checks the backing field first.
     */
    private val bottomSheet: BottomSheetBehavior<View>
        get() {
            if (bottomSheetBehavior == null) {
                bottomSheetBehavior = BottomSheetBehavior.from<View>(binding().chatTools.bottomSheet)
            }
            return bottomSheetBehavior!!
        }

    private fun binding(): FragmentHcChatBinding = binding!!

    private fun requireWarden(): ChatWarden = chatWarden!!

    /**
     * Publishes SCREEN_OPENED as soon as the fragment attaches; the matching SCREEN_CLOSED is sent
     * from onDestroyView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        }
        context.notifyEvent(SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.CHAT, null)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host, so exitChat and close reach no listener after detach.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initialize() runs on every view creation, after onCreate has already fed the ViewModel
        // the bundle arguments.
        viewModel.initialize()
        binding = FragmentHcChatBinding.inflate(inflater, container, false)
        return binding().root
    }

    /**
     * The input listeners call requireWarden() lazily, when text or focus changes, so the warden
     * has to exist by then rather than when the listeners are set.
     */
    override fun initViews() {
        val binding = binding()

        binding.apply {
            toolbarView.apply {
                setupTheme(theme().theme())
                setHomeButtonListener { exitChat() }
                setCloseButtonListener { close() }
                setMoreButtonListener { showMoreMenu() }

                // The more button stays hidden until updateToolbarState decides whether the menu
                // is available. Home shows only when the user already has chats.
                setMoreButtonVisible(false)
                setHomeButtonVisible(hasChats)
                setTeamOnline(viewModel.isOrganizationOnline())
            }

            branding.apply {
                setTheme(theme().theme())
                visibility = if (!viewModel.needsShowBranding()) View.GONE else View.VISIBLE
                setOnClickListener { view ->
                    // The branding link is only active while the label is fully shown
                    if (view.alpha == 1.0f) {
                        branding.context.openBrandingPage()
                    }
                }
            }

            inputView.apply {
                applyTheme(theme())
                setAttachListener { onAttachClick() }
                setSendListener { sendMessageText() }
                addTextWatcher(throttleTypingWatcher)
                // Runs next to the throttled watcher. Every edit goes straight to the warden,
                // while drafts and user data are saved through the throttled one.
                addTextWatcher(object : TextWatcher {

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        requireWarden().onTextChanged(s)
                    }
                })
                // Content inserted into the rich editor is sent at once: a content URI as a file
                // message, and a link string as a text message.
                setRichTextListener(object : RichEditText.Listener {
                    override fun onUriReceived(uri: SUri) {
                        requireWarden().sendMessage(fileUri = uri)
                    }

                    override fun onUriStringReceived(linkUri: String) {
                        requireWarden().sendMessage(text = linkUri)
                    }
                })
                // Leaving the field saves the current text as a draft, except while a bot blocks
                // the chat.
                setOnInputFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !requireWarden().getBlockedByBot()) {
                        viewModel.saveDraftMessage(binding().inputView.messageText)
                    }
                }
            }

            // Tapping the scroll-down button clears its counter and jumps to position 0, the
            // newest end of the list; sending a message also scrolls there.
            fabDown.setOnClickListener {
                fabDown.setNumber(0)
                messagesList.scrollToPosition(0)
            }
            initMessagesList()

            customChatAdditionalContainer.applyTheme(theme())
            hcUnderKeyboardAdditionalWidgetsContainer.applyTheme(theme())
        }
    }

    /**
     * All observers are bound to the view lifecycle, so they stop with the view and are added
     * again for a new one. Chat states come from two sources, mFormRequestLiveData and viewState,
     * and both feed handleChatState.
     */
    override fun onBindLiveData() {
        super.onBindLiveData()

        viewModel.chatInfoLiveData.observe(viewLifecycleOwner) { applyChatInfo(it) }
        viewModel.olderPageStateEvent.observe(viewLifecycleOwner) { onMessagesLoadingState(it) }
        viewModel.userStateLiveData.observe(viewLifecycleOwner) { handleUserState(it) }
        viewModel.firstPageStateEvent.observe(viewLifecycleOwner) { onLoadingStateChanged(it) }
        viewModel.chatUsersLiveData.observe(viewLifecycleOwner) { setAgents(it) }
        viewModel.customerLiveData.observe(viewLifecycleOwner) { setWardenFlag(it) }
        viewModel.messagesLiveData.observe(viewLifecycleOwner) { onMessagesUpdated(it) }
        viewModel.mUnreadCountLiveData.observe(viewLifecycleOwner) { setUnread(it) }
        viewModel.mFormRequestLiveData.observe(viewLifecycleOwner) { handleChatState(it) }
        viewModel.draftLiveData.observe(viewLifecycleOwner) { setDraft(it) }
        viewModel.messageEvent.observe(viewLifecycleOwner) { onMessagesStateChanged(it) }

        viewModel.typingIndicatorEvent.observe(viewLifecycleOwner) { sendTypingStatus(it) }

        viewLifecycleOwner.lifecycleScope.launch {
            // The flow is collected only while the view is at least STARTED. Collection is
            // cancelled on stop and starts afresh on the next start.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.viewState.collect { handleChatState(it) }
            }
        }
    }

    /**
     * Colours come from the theme by key. The tool shadow is a vertical gradient running from
     * bottom to top between the two given colours.
     */
    override fun applyTheme() {
        val containerBgColor = theme().getColor("chatArea.backgroundColor")

        binding().apply {
            fabDown.applyTheme(theme())

            placeholder.applyTheme(theme())

            containerFl.setBackgroundColor(containerBgColor)

            chatTools.shadow.background = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(Color.parseColor("#1A000000"), Color.parseColor("#08000000"))
            )
        }
    }

    /**
     * A hidden sheet opens half way and the keyboard hides before the article loads into it. An
     * already open sheet keeps its state, and only its content changes.
     */
    private fun showArticle(id: Int) {
        if (bottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            context?.hideKeyboard()
        }

        openKbArticle(R.id.hc_article_container, id)
    }

    private fun openArticle(article: MessageModel.Article?) {
        if (article == null) return
        showArticle(article.id)
    }

    /**
     * A chat that does not exist yet: the warden is told whether the team is online, and the input
     * shows only the text field.
     */
    private fun onNewChat() {
        requireWarden().apply {
            setVisitor(viewModel.isOrganizationOnline())
            setInputState(HcInputView.InputState.INPUT_ONLY)
        }
    }

    /**
     * A broadcast chat skips the visitor and input setup and only tells the warden that a chat has
     * loaded.
     */
    private fun onNewBroadcast() {
        requireWarden().onNewChatLoaded()
    }

    /**
     * Once the chat exists, the home button appears and the more menu becomes usable.
     */
    private fun onChatCreated() {
        binding().toolbarView.apply {
            setHomeButtonVisible(true)
            setMoreButtonEnabled(true)
        }
        requireWarden().onChatCreated()
    }

    /**
     * The input opens only if the fragment still has its view when the delay elapses (150 ms by default).
     */
    private fun scheduleTextReady(delay: Long = 150L) {
        Handler().postDelayed({
            if (view != null) {
                binding().inputView.open()
            }
        }, delay)
    }

    private fun showPopup(textRes: Int) {
        binding().popupView.showAlert(getString(textRes), theme().theme().systemAlerts)
    }

    private fun showPhotoPicker() {
        context?.hideKeyboard()
        // The picker appears 250 ms after the keyboard is asked to hide, and only if the fragment
        // still has its view then.
        Handler().postDelayed({
            if (view != null) {
                val menu = BottomMenuController.Menu.Builder().apply {
                    setDataItems(getAttachmentPickerItems())
                }.build()
                PhotoVideoPickerSheet.newInstance(menu)
                    .show(childFragmentManager, PhotoVideoPickerSheet::class.simpleName)
            }
        }, 250L)
    }

    /**
     * Only a true value has an effect here: typing is shown for the assignee, or for id 0 when no
     * assignee is set. A false value does nothing.
     */
    private fun sendTypingStatus(hasText: Boolean) {
        if (hasText) {
            typingHandler?.showTypingFor(intArrayOf(viewModel.assignee?.id ?: 0))
        }
    }

    /**
     * Checks whether the list is within 10 px of the end of its scroll range. Example: with range
     * 2000 and height 1000, offset 991 gives 1001 > 1000, so the list smooth-scrolls to position
     * 0. Offset 990 gives 1000, which is not greater, so when the second argument is true the
     * scroll-down button shows listSize and bumps instead. onMessagesStateChanged passes whether
     * any new message is incoming as that argument.
     */
    private fun scrollToBottomIfNeeded(listSize: Int, isSameSize: Boolean) {
        val b = binding()
        val lastVisible = binding().messagesList.computeVerticalScrollOffset() + 10
        val tail = b.messagesList.computeVerticalScrollRange() - b.messagesList.height
        if (lastVisible > tail) {
            b.messagesList.smoothScrollToPosition(0)
        } else if (isSameSize) {
            b.fabDown.setMessagesCount(listSize)
            b.fabDown.bump()
        }
    }

    /**
     * Handles older pages. Every branch posts to the list, so the adapter changes run on a later
     * message-loop turn rather than inside the observer. The returned Boolean is the result of
     * View.post, and the observer ignores it.
     */
    private fun onMessagesLoadingState(state: LoadingState): Boolean {
        val b = binding()
        return when (state) {
            is LoadingState.Loading -> b.messagesList.post { messagesAdapter.setLoading(true) }
            is LoadingState.Loaded<*> -> b.messagesList.post {
                messagesAdapter.setLoading(false)
                b.messagesList.invalidateItemDecorations()
                b.messagesList.visibility = View.VISIBLE

                // The cast expects the Loaded payload to be a MessagesDataBundle; any other type
                // throws ClassCastException.
                val data = state.data as MessagesDataBundle
                messagesAdapter.submitList(data.messages)
            }

            is LoadingState.Error -> b.messagesList.post {
                messagesAdapter.setLoading(false)
                b.messagesList.invalidateItemDecorations()
            }
        }
    }

    /**
     * Handles the first page. Loading clears the adapter and resets paging so page numbers
     * restart, success fills the list, and an error shows a text in the placeholder instead.
     */
    private fun onLoadingStateChanged(state: LoadingState) {
        when (state) {
            is LoadingState.Loading -> {
                messagesAdapter.clear()
                pagingScrollListener.resetState()
                binding().placeholder.setLoading(true)
            }

            is LoadingState.Loaded<*> -> {
                binding().placeholder.setLoading(false)
                val data = state.data as MessagesDataBundle
                messagesAdapter.submitList(data.messages)
            }

            is LoadingState.Error -> binding().placeholder.showTextRes(R.string.hc_messages_load_error)
        }
    }

    /**
     * Replaces the whole list from messagesLiveData; single inserts, updates and deletions come
     * through onMessagesStateChanged instead.
     */
    private fun onMessagesUpdated(messages: List<MessageModel>) {
        messagesAdapter.setMessages(messages)
    }

    /**
     * The text goes to the warden as it is, and the list then jumps to position 0 so the new
     * message is in view.
     */
    private fun sendMessageText() {
        val b = binding()
        val input = b.inputView.messageText
        requireWarden().sendMessage(text = input)
        b.messagesList.scrollToPosition(0)
    }

    private fun sendMediaUri(uri: Uri) {
        requireWarden().sendMessage(fileUri = SUri(requireContext(), uri))
    }

    /**
     * Reads the creation arguments and pushes them into the ViewModel before any view exists.
     * Missing keys fall back to defaults: chat id -1, no agents, every flag false and 0 unread
     * chats.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        chatViewHolderFactory.setThemeController(theme())
        chatViewHolderFactory.initViewPool(requireContext())

        val chatId = (arguments?.get("chat_id") as? Int) ?: -1
        val agentsIds = (arguments?.get("agents") as? Set<Int>)
        val isClosed = arguments?.get("is_closed") as? Boolean ?: false
        val isTablet = arguments?.get("is_tablet") as? Boolean ?: false
        val blockedByBotChat = arguments?.get("is_bot_locked_chat") as? Boolean ?: false
        val isBroadcastChat = arguments?.get("is_broadcast_chat") as? Boolean ?: false
        val hasChats = arguments?.get("is_user_have_chats") as? Boolean ?: false
        val unreadChatsCount = arguments?.get("unread_chats_count") as? Int ?: 0

        applyBundleArgs(
            chatId,
            agentsIds,
            isClosed,
            isTablet,
            isBroadcastChat,
            hasChats,
            blockedByBotChat,
            unreadChatsCount
        )
    }

    /**
     * initWarden runs first, because the closed path in initState reaches requireWarden() through
     * updateToolbarState.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWarden()
        setupStatusBar(true)
        initState()
        initBottomSheet()
        initTypingHandler()
    }

    override fun onResume() {
        super.onResume()

        // Registration here pairs with unregisterReceiver in onPause. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two must stay in step.
        // From API 33 a flag must state whether other apps may send to the receiver, and
        // RECEIVER_EXPORTED allows it.
        val filter = IntentFilter("com.synevik.sdk.ANDROID.customer")
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(notificationReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            requireContext().registerReceiver(notificationReceiver, filter)
        }

        viewModel.setChatReadState()

        // A pending new-chat id is used once: its notification is cancelled and the id cleared, so
        // a later resume does not repeat this.
        if (viewModel.newChatIdInfo > 0) {
            context?.cancelNotificationByChatId(viewModel.newChatIdInfo)
            viewModel.clearNewChatIdInfo()
        }

        // Marks a chat screen as resumed for isActive(). The flag sits in the companion, so every
        // instance shares it.
        isChatResumed = true
    }

    /**
     * Copies the flags into fields and resets the ViewModel before feeding it the participants,
     * chat id and unread count, so nothing from an earlier chat remains. It is called from
     * onCreate while chatWarden is still null, so the bot flag takes effect only later in
     * initWarden. It returns this, and the caller ignores the result.
     */
    private fun applyBundleArgs(
        chatId: Int,
        agentsIds: Set<Int>?,
        isClosed: Boolean,
        isTablet: Boolean,
        isBroadcastChat: Boolean,
        hasChats: Boolean,
        blockedByBotChat: Boolean,
        unreadChatsCount: Int,
    ): HcChatFragment {

        this.isBroadcastChat = isBroadcastChat
        this.isTablet = isTablet
        this.isClosed = isClosed
        this.hasChats = hasChats
        chatWarden?.setBlockedByBot(blockedByBotChat)

        viewModel.apply {
            reset()
            setParticipantIds(agentsIds)
            setChatId(chatId, isBroadcastChat)
            updateUnreadCount(unreadChatsCount)
        }

        // Runs even for the -1 default when no chat id was passed.
        context?.let { it.cancelNotificationByChatId(chatId) }

        return this
    }

    /**
     * Runs on each chat-info update. The bot lock, toolbar, active-chat flag and warden reload are
     * refreshed, then pending shared media is sent. handleMediaBundle removes each argument once
     * it is sent, so later updates do not send it again.
     */
    private fun applyChatInfo(chatInfo: ChatInfo?) {
        if (chatInfo == null) return
        requireWarden().setBlockedByBot(chatInfo.isBotLocked)

        // Status code 5 marks a closed chat
        val status = chatInfo.status
        updateToolbarState(status == 5)

        // The warden sees an active chat only if the ViewModel has one and it is not closed.
        requireWarden().setHasActiveChat(viewModel.hasActiveChat() && !viewModel.isClosed())
        requireWarden().onNewChatLoaded()
        handleMediaBundle()
    }

    /**
     * The warden gets the binding, the ViewModel, this fragment as listener, and the logger. The
     * bot-lock flag is read from the arguments again here because applyBundleArgs ran before the
     * warden existed. The three input areas then get their listeners from the warden.
     */
    private fun initWarden() {
        chatWarden = ChatWarden(binding(), viewModel, this, logger)
        requireWarden().setBlockedByBot(arguments?.get("is_bot_locked_chat") as? Boolean ?: false)
        requireWarden().setHasActiveChat(viewModel.hasActiveChat())
        binding().customChatAdditionalContainer.setListener(requireWarden().customChatListener())
        binding().hcUnderKeyboardAdditionalWidgetsContainer.setListener(requireWarden().underKeyboardListener())
        binding().inputView.setListener(requireWarden().inputListener())
    }

    /**
     * Starts loading page 0 and the draft before start(). A closed chat shows the closed toolbar
     * state; otherwise the input takes focus.
     */
    private fun initState() {
        viewModel.loadMessagesPage(0)
        viewModel.loadDraftMessage()
        viewModel.start()
        if (isClosed) {
            updateToolbarState(true)
        } else {
            binding().inputView.focusInput()
        }
    }

    private fun initBottomSheet() {
        val tools = binding().chatTools
        // The sheet must be hideable before hideBottomSheet sets STATE_HIDDEN at the end, so that
        // it starts hidden.
        bottomSheet.isHideable = true
        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // slideOffset runs from 0 (collapsed) to 1 (expanded) and is negative while the sheet
            // hides; only the range 0..1 shrinks the shadow. Example: offset 0.5 gives fraction
            // 0.5, so the shadow is 2 dp high at half alpha; fully expanded gives 0 dp and alpha
            // 0.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset >= 0.0f) {
                    val fraction = 1.0f - slideOffset
                    val shadow = tools.shadow
                    val layoutParams = shadow.layoutParams
                    layoutParams.height = (bottomSheet.context.dpToPx(4.0f) * fraction).toInt()
                    shadow.layoutParams = layoutParams
                    tools.shadow.alpha = fraction
                }
            }

            // Hiding the sheet pops every entry of the child back stack, which clears the article
            // opened by showArticle.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    childFragmentManager.popAllBackStack()
                }
            }
        })
        hideBottomSheet()
    }

    private fun initTypingHandler() {
        // Without a context nothing is built and typingHandler stays null. The status text colour
        // is chosen to contrast with the toolbar background.
        val context = context ?: return
        typingHandler = TypingHandler(
            context,
            object : TypingHandler.Listener {
                override fun onTypingStatus(text: SpannableString?) {
                    binding().toolbarView.setTypingStatus(text)
                }
            },
            textColor = theme().getColor("toolbarArea.backgroundColor").contrastTextColor()
        )
    }

    /**
     * Sending and the scroll-down button both jump to position 0, the list's newest end. The view
     * pool is shared with the holder factory.
     */
    private fun initMessagesList() {
        val binding = binding()
        val list = binding.messagesList
        list.layoutManager = SpeedyLinearLayoutManager(list.context, 1, true)
        list.adapter = messagesAdapter
        list.hideKeyboardOnScroll(binding.inputView)
        list.bindBranding(binding.branding, viewModel.needsShowBranding())
        list.setupOverScroll()
        list.addItemDecoration(MarginItemDecoration(messagesAdapter, true, true))
        list.addOnScrollListener(pagingScrollListener)
        list.setRecycledViewPool(chatViewHolderFactory.viewPool)
        // The list has no width until it is laid out, so the adapter gets its width in a post.
        binding.messagesList.post {
            messagesAdapter.setCalculatingWidth(binding.messagesList.width)
        }
        binding.fabDown.attachTo(binding.messagesList)
    }

    private fun createMessagesAdapter(): MessagesAdapter {
        return MessagesAdapter(binding().messagesList, viewModel.needsShowBranding(), chatViewHolderFactory)
    }

    private fun createPagingScrollListener(): EndlessRecyclerViewScrollListener {
        return object : EndlessRecyclerViewScrollListener() {
            /**
             * Page numbers come from the scroll listener, and each one is handed to
             * loadMessagesPage.
             */
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadMessagesPage(page)
            }
        }
    }

    private fun createThrottleTypingWatcher(): ThrottleTypingWatcher {
        return ThrottleTypingWatcher(listener = object : ThrottleTypingWatcher.Listener {
            // A typing state of true also submits the current text as user data. Drafts are saved
            // on every typing-state change unless a bot blocks the chat.
            override fun onTypingStateChanged(isTyping: Boolean) {
                val messageText = binding().inputView.messageText
                if (isTyping) {
                    viewModel.submitUserData(messageText)
                }
                if (!requireWarden().getBlockedByBot()) {
                    viewModel.saveDraftMessage(messageText)
                }
            }

            // Send is enabled or disabled only by the watcher's own availability signal here.
            override fun onSendAvailabilityChanged(enabled: Boolean) {
                binding().inputView.setSendEnabled(enabled)
            }
        })
    }

    /**
     * Created at construction, before any context exists, since it needs none until it runs. A
     * push for the chat on screen gets result code 0; pushes for other chats, or without a data
     * extra, leave the result as it is.
     */
    private fun createNotificationReceiver(): BroadcastReceiver {
        return object : HcNotificationResultReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val data = intent.getParcelableExtra<HCPushDataModel>("data") ?: return
                if (viewModel.isCurrentChat(data.chatId())) {
                    resultCode = 0
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Undoes the registration from onResume. Pausing any chat screen also clears the shared
        // resumed flag.
        context?.unregisterReceiver(notificationReceiver)
        isChatResumed = false
    }

    /**
     * The popup and the warden's teardown still use the binding, so clearing the binding must stay
     * last. The downloader is released only if it was ever created.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        context?.notifyEvent(SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.CHAT, null)

        if (downloaderLazy.isInitialized()) {
            downloader.release()
        }

        viewModel.stop()
        typingHandler?.stop()
        typingHandler = null

        isChatResumed = false
        throttleTypingWatcher.cancel()
        binding().popupView.dismiss()
        requireWarden().onDestroy()
        chatWarden = null
        binding = null
        bottomSheetBehavior = null
    }

    private fun exitChat() {
        context?.hideKeyboard()
        binding().toolbarView.setMoreButtonVisible(false)
        // Outside an embedded setup, in chat-only mode, leaving the chat closes the whole screen
        // through close(). Otherwise the host is told through onChatClosed.
        if (!viewModel.isEmbedded() && viewModel.chatViewType() == SyneVikMainViewModel.ChatViewType.CHAT_ONLY) {
            close()
        } else {
            listener?.onChatClosed()
        }
    }

    /**
     * Works in two steps. While the sheet shows, a call only hides it and the keyboard; the host's
     * onClose runs only once the sheet is already hidden.
     */
    override fun close() {
        if (bottomSheet.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            context?.hideKeyboard()
        } else {
            listener?.onClose()
        }
    }

    /**
     * Priority order: an under-keyboard widget that is visible collapses first, unless a bot
     * blocks the chat; next an open sheet hides; any other back press leaves the chat through
     * exitChat.
     */
    override fun handleBackPress() {
        val b = binding()

        when {
            b.hcUnderKeyboardAdditionalWidgetsContainer.visibility == View.VISIBLE &&
                    !requireWarden().getBlockedByBot() -> {
                binding().hcUnderKeyboardAdditionalWidgetsContainer.setAttachedToKeyboardEvents(true)
                binding().hcUnderKeyboardAdditionalWidgetsContainer.collapse()
            }

            isSheetOpen() -> {
                hideBottomSheet()
            }

            !viewModel.isEmbedded() -> {
                exitChat()
            }

            else -> {
                exitChat()
            }
        }
    }

    private fun hideBottomSheet() {
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Checks the backing field first, so a call without a view never builds the behaviour from a
     * null binding. STATE_COLLAPSED counts as not open.
     */
    private fun isSheetOpen(): Boolean {
        bottomSheetBehavior ?: return false
        return bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED ||
                bottomSheet.state == BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    /**
     * Returns false only when the sheet is not open, the under-keyboard area is not visible, and
     * the chat is either open or embedded. Example: a standalone, closed chat with the sheet
     * hidden fails the second test, so back is handled here and ends in exitChat.
     */
    override fun canHandleBack(): Boolean {
        if (!isSheetOpen()) {
            val container = binding().hcUnderKeyboardAdditionalWidgetsContainer
            if (container.visibility != View.VISIBLE && (!viewModel.isClosed() || viewModel.isEmbedded())) {
                return false
            }
        }
        return true
    }

    private fun showEndChatDialog() {
        // The chat ends only after the user confirms in the dialog.
        showEndChatConfirmDialog(context) {
            viewModel.endChat()
        }
    }

    /**
     * END_CHAT is the only action handled; the items come from createEndChatItems with the
     * menu-availability flag.
     */
    private fun showMoreMenu() {
        val menu = BottomMenuController.Menu.Builder().apply {
            title(context?.getString(R.string.hc_more_menu_title))
            setDataItems(createEndChatItems(viewModel.isMoreMenuAvailable()))
        }.build()

        showBottomMenu(context, menu, theme(), object : BottomMenuController.Listener {
            override fun onItemClick(position: Int, action: BottomMenuDataItem.Action) {
                when (action) {
                    BottomMenuDataItem.Action.END_CHAT -> showEndChatDialog()

                    else -> {}
                }
            }
        })
    }

    private fun showMessageMenu(link: String?, message: MessageModel) {
        // Returns early while a bottom menu is showing, so repeated long presses do not stack
        // menus. The offered items depend on the message types.
        if (BottomMenuController.isShown()) return
        // text holds the author's name when the message has contents; its text is in the parts
        val text = message.parts.filterIsInstance<MessagePart.Text>().joinToString("\n") { it.content() }.ifEmpty { message.text }
        val menu = BottomMenuController.Menu.Builder().apply {
            setDataItems(buildMessageMenu(message.types, false, false))
        }.build()

        showBottomMenu(context, menu, theme(), object : BottomMenuController.Listener {
            override fun onItemClick(position: Int, action: BottomMenuDataItem.Action) {
                when (action) {
                    BottomMenuDataItem.Action.COPY -> copyText(text)
                    BottomMenuDataItem.Action.OPEN_PREVIEW_IMAGE -> openPreview(link, null, null, message)
                    BottomMenuDataItem.Action.DOWNLOAD_FILE -> openFile(message, false)
                    BottomMenuDataItem.Action.SHARE -> openFile(message, true)
                    BottomMenuDataItem.Action.OPEN_LINK -> openUrl(message.videoUrl)
                    BottomMenuDataItem.Action.DEBUG -> showDebugInfo()

                    else -> {}
                }
            }
        })
    }

    private fun showVideoMenu(link: String?, videoTitle: String?, videoDescription: String?, videoPreview: String?) {
        // Only one video sheet is shown at a time. It takes its colours from the theme's
        // message-menu keys and uses an inflated progress indicator as its progress view. Its copy
        // and open actions route back to copyText and openUrl.
        if (BottomVideoController.isVisible) return

        val textColor = theme().getColor("messageArea.messageMenuTextColor")
        val builder = BottomVideoController.Builder(context)
        builder.setHostText(videoDescription)
        builder.setPlayLink(videoPreview)
        builder.setTitle(videoTitle)
        builder.setVideoUrl(link)
        builder.setTextColor(theme().getColor("messageArea.messageMenuSummaryTextColor"))
        builder.setTitleColor(textColor)
        builder.setLeftButtonTextColor(textColor)
        builder.setRightButtonTextColor(textColor)
        builder.setCenterButtonIconTint(textColor)
        builder.setBackgroundColor(theme().getColor("messageArea.messageMenuBackgroundColor"))
        val view = layoutInflater.inflate(R.layout.hc_layout_video_progress, null, false).apply {
            findViewById<AVLoadingIndicatorView>(R.id.hc_progress_indicator).apply {
                setIndicatorColor(theme().getColor("chatArea.progressViewsColor"))
                show()
            }
        }
        builder.setProgressView(view)
        builder.setListener(object : BottomVideoController.Listener() {
            override fun copyLink(link: String) {
                copyText(link)
            }

            override fun openLinkIn(link: String) {
                openUrl(link)
            }
        })
        builder.build().show()
    }

    private fun showDebugInfo() {}

    private fun copyText(text: String?) {
        // Null text does nothing. The confirmation popup comes from the clipboard helper's
        // callback.
        if (text == null) return
        context?.copyToClipboard(text) {
            showPopup(R.string.hc_copied)
        }
    }

    private fun handleUserState(state: UserStateData) {
        // ONLINE and OFFLINE update the toolbar with the state's online info, SOMEONE_TYPING goes
        // to the typing handler, and other states are ignored.
        when (state.state()) {
            UserState.ONLINE -> {
                binding().toolbarView.setOnlineState(true, state.onlineInfo())
            }

            UserState.OFFLINE -> {
                binding().toolbarView.setOnlineState(false, state.onlineInfo())
            }

            UserState.SOMEONE_TYPING -> {
                onAgentTyping(state.typingUser())
            }

            else -> {}
        }
    }

    override fun onAgentTyping(agent: HcUserModel?) {
        typingHandler?.showAgentTyping(agent)
    }

    private fun sendBroadcastEvent(type: MessageModel.Broadcast.Type?, id: Int?, url: String?) {
        // Reports the broadcast to the ViewModel, then publishes ON_ANY_OTHER_URL with the raw
        // link under HC_URL, which may be null.
        viewModel.reportBroadcast(type, id)

        context?.notifyEvent(
            SyneVik.Event.ON_ANY_OTHER_URL,
            null,
            mapOf("HC_URL" to url)
        )
    }

    /**
     * Prepares a form over the chat: the child container shows, input and send are disabled, the
     * keyboard and both widget areas hide, and the under-keyboard area stops following keyboard
     * events. onPreChatCompleted and onDepartmentSelected undo the input part.
     */
    private fun hideAllWidgets() {
        val b = binding()
        b.childFragments.visibility = View.VISIBLE
        b.inputView.setInputEnabled(false)
        b.inputView.setSendEnabled(false)
        context?.hideKeyboard()
        b.customChatAdditionalContainer.hide()
        binding().hcUnderKeyboardAdditionalWidgetsContainer.apply {
            setAttachedToKeyboardEvents(false)
            visibility = View.GONE
        }
    }

    /**
     * Both forms use the tag HCPreChatFragment and differ only in their entry animation.
     */
    private fun showPreChatForm() {
        hideAllWidgets()
        childFragmentManager.showWithBackStack(
            R.id.child_fragments,
            HcPreChatFragment.newPreChatInstance(),
            "HCPreChatFragment",
            R.anim.hc_slide_in_bottom,
            R.anim.hc_slide_out_bottom
        )
    }

    private fun showDepartmentsForm() {
        hideAllWidgets()
        childFragmentManager.showWithBackStack(
            R.id.child_fragments,
            HcPreChatFragment.newDepartmentsInstance(),
            "HCPreChatFragment",
            R.anim.hc_slide_in_right,
            R.anim.hc_slide_out_bottom
        )
    }

    /**
     * Reverses hideAllWidgets for the input, pops the form and hides its container, then creates
     * the user and sends the optional message before reopening the input.
     */
    override fun onPreChatCompleted(user: HCUser, message: String?) {
        val b = binding()
        binding().hcUnderKeyboardAdditionalWidgetsContainer.setAttachedToKeyboardEvents(true)
        b.inputView.setInputEnabled(true)

        childFragmentManager.popBackStack()
        b.childFragments.visibility = View.GONE

        requireWarden().setVisitor(viewModel.isOrganizationOnline())
        viewModel.createUserAndSendMessage(user, message)
        binding().inputView.open()
    }

    /**
     * Works like onPreChatCompleted, except that the message text is passed on as the department
     * id.
     */
    override fun onDepartmentSelected(message: String?) {
        val b = binding()
        binding().hcUnderKeyboardAdditionalWidgetsContainer.setAttachedToKeyboardEvents(true)
        b.inputView.setInputEnabled(true)

        childFragmentManager.popBackStack()
        b.childFragments.visibility = View.GONE

        requireWarden().setVisitor(viewModel.isOrganizationOnline())
        viewModel.setDepartmentId(message)

        binding().inputView.open()
    }

    /**
     * Showing pushes a waiting form onto the child back stack; hiding pops the top entry, whatever
     * it is.
     */
    private fun setFormsVisible(visible: Boolean) {
        val b = binding()
        b.childFragments.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {
            childFragmentManager.showWithBackStack(
                R.id.child_fragments,
                HCWaitingMessageFormFragment(),
                "HCWelcomeFormFragment",
                R.anim.hc_fade_in,
                R.anim.hc_fade_out
            )
        } else {
            childFragmentManager.popBackStack()
        }
    }

    override fun showMessagePopup(text: String?) {
        binding().popupView.showText(text)
    }

    /**
     * Receives the customerLiveData value and uses it to turn rating on or off in the warden.
     */
    private fun setWardenFlag(byUser: Boolean) {
        requireWarden().setRatingEnabled(byUser)
    }

    override fun isAgentTyping(): Boolean {
        // A null value counts as not typing.
        return viewModel.typingIndicatorEvent.value == true
    }

    private fun sendBotParameters(request: MessageModel.BotParameters, it: HcUserModel?) {
        requireWarden().apply {
            setBot(it)
            showBotAnswerRequest(request)
        }
    }

    override fun onAttachError() {
        showPopup(R.string.hc_attach_error)
    }

    override fun onHideKeyboardRequest() {
        context?.hideKeyboard()
    }

    private fun setUnread(n: Int) {
        binding().toolbarView.setNumber(n)
    }

    private fun setAgents(agents: List<HcUserModel>) {
        binding().toolbarView.setAgents(agents)
    }

    private fun setDraft(text: String?) {
        binding().inputView.setText(text)
    }

    override fun isBlockedByBot(): Boolean {
        // Reads the warden null-safely, so it answers false while no view exists.
        return chatWarden?.getBlockedByBot() ?: false
    }

    /**
     * this.isClosed is set before the warden and toolbar use it. The more button is enabled only
     * if neither the ViewModel nor this call reports the chat closed and no bot blocks it. Closing
     * also hides the waiting form.
     */
    private fun updateToolbarState(isClosed: Boolean) {
        val b = binding()

        this.isClosed = isClosed
        requireWarden().setClosed(isClosed)
        val toolbar = b.toolbarView
        with(toolbar) {
            setMoreButtonVisible(viewModel.isMoreMenuAvailable())
            setMoreButtonEnabled(!viewModel.isClosed() && !isClosed && !requireWarden().getBlockedByBot())
        }
        if (isClosed) {
            setFormsVisible(false)
        }
    }

    /**
     * The condition groups as (no media) || (chat open). An empty bundle just returns, and media
     * is sent only while the chat is open. Example: a closed chat with media_text makes both parts
     * false, so the closed-chat popup shows. Text takes precedence over a URI, and each key is
     * removed after sending so it goes out once. A locked input returns early and leaves the
     * arguments for a later call.
     */
    private fun handleMediaBundle() {
        val mediaText = arguments?.getString("media_text")
        val mediaUri = arguments?.getParcelable<Uri>("media_uri")

        if (mediaUri == null && mediaText == null || !isClosed) {
            if (requireWarden().isInputLocked()) return
            if (mediaText != null) {
                binding().hcUnderKeyboardAdditionalWidgetsContainer.reset()
                requireWarden().sendMessage(text = mediaText)
                arguments?.remove("media_text")
            } else if (mediaUri != null) {
                if (hasPermissions()) {
                    requireWarden().sendMessage(fileUri = SUri(requireContext(), mediaUri))
                    arguments?.remove("media_uri")
                } else {
                    // 2021: permission request for media passed in arguments
                    requestSdkPermissions(2021)
                }
            }
            return
        }
        showPopup(R.string.hc_chat_closed_attach_error)
    }

    private fun showFileError(error: String?) {
        // Unknown codes, and null, show nothing.
        when (error) {
            "error_open_file" -> showPopup(R.string.hc_error_open_file)
            "error_file_size" -> showPopup(R.string.hc_error_file_size)
        }
    }

    /*
     * Downloading
     * */
    override fun onDownloadClick(url: String?, fileUri: SUri?, name: String?) {
        // With storage permission, a download is first confirmed in a dialog, and a null url does
        // nothing. Without permission, the rationale dialog comes first.
        val context = context ?: return
        if (context.hasStoragePermissions()) {
            url?.let {
                showDownloadFileDialog(it, name)
            }
        } else {
            // 2022: permission request for file download
            requestSdkPermissions(2022)
        }
    }

    /**
     * Confirming calls downloadFile with the share flag false; cancelling does nothing.
     */
    private fun showDownloadFileDialog(url: String, name: String?) {
        val context = context ?: return
        ChoiceDialog(
            context,
            getString(R.string.hc_download_title),
            name,
            getString(R.string.hc_download),
            getString(R.string.hc_cancel),
            { downloadFile(url, name, false) }
        ).show()
    }

    /**
     * Each download sets the listener and prepares the downloader first. The result comes back
     * through onFileDownloaded or onDownloadError.
     */
    private fun downloadFile(url: String?, name: String?, share: Boolean) {
        downloader.setListener(this)
        downloader.prepare()
        downloader.download(url, name, share)
    }

    private fun openFile(message: MessageModel, share: Boolean) {
        // A file that is only on the server is downloaded first, then opened or shared.
        val fileUri = message.fileSUri() ?: return downloadFile(message.url(), null, share)
        if (fileUri != null) {
            // Sharing a local file skips the viewer intent.
            if (share) {
                requireContext().shareFile(fileUri.toUri(), mimeType = fileUri.mimeType())
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(fileUri.toUri(), fileUri.mimeType())
            // The intent starts in a new task. When no app can open the file type a popup is
            // shown.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                requireContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showPopup(R.string.hc_error_open_file)
            }
        }
    }

    private fun hasPermissions(): Boolean {
        val context = context ?: return false
        return context.hasStoragePermissions()
    }

    /**
     * With storage permission the picker opens at once. Without it, the rationale dialog asks
     * first, and onRequestPermissionsResult opens the picker once permission is granted.
     */
    private fun onAttachClick() {
        if (hasPermissions()) {
            showPhotoPicker()
        } else {
            // 2020: permission request for the photo picker
            requestSdkPermissions(2020)
        }
    }

    /**
     * Shows a themed rationale dialog. Only its confirm action starts the system request, tagged
     * with requestType so the result can resume the right action.
     */
    private fun requestSdkPermissions(requestType: Int) {
        val context = context ?: return
        val themeModel = PermissionsDialog.ThemeModel(theme().theme().systemAlerts)
        PermissionsDialog(
            context,
            context.getString(R.string.hc_permissions_rationale),
            themeModel,
            { this@HcChatFragment.requestMediaPermissions(requestType) }
        ).show()
    }

    override fun onRequestPermissionsResult(requestType: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestType, permissions, grantResults)
        // Only the first grant result counts. Codes 2020 and 2021 resume the picker or the shared
        // media; any other code, and any denial, end here.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestType) {
                2020 -> showPhotoPicker()
                2021 -> handleMediaBundle()
            }
        }
    }

    override fun onLinkClick(text: String?) {
        openUrl(text)
    }

    /**
     * Contact links go to handleSpecialLink; the broadcast type and id are not used.
     */
    override fun onContactLinkClick(text: String?, type: MessageModel.Broadcast.Type?, id: Int?) {
        context?.let { ctx ->
            ctx.handleSpecialLink(text)
        }
    }

    override fun onUrlClick(text: String?, type: MessageModel.Broadcast.Type?, id: Int?) {
        openUrl(text, type, id)
    }

    /**
     * Links that toValidUrl rejects are dropped with no browser and no event. A valid link opens
     * in the browser, and the event carries the raw text rather than the normalized url.
     */
    fun openUrl(text: String?, type: MessageModel.Broadcast.Type? = null, id: Int? = null) {
        val url = text.toValidUrl()

        if (url != null) {
            val ctx = requireContext()
            ctx.openInBrowser(url)
            sendBroadcastEvent(type, id, text)
        }
    }

    /**
     * Unlike openUrl, this opens the raw text without validation and sends no ON_ANY_OTHER_URL
     * event.
     */
    override fun onBroadcastLinkClick(text: String?, type: MessageModel.Broadcast.Type?, id: Int?) {
        val url = text ?: return
        viewModel.reportBroadcast(type, id)
        context?.openInBrowser(url)
    }

    override fun onVideoClick(
        url: String?,
        text: String?,
        title: String?,
        description: String?,
        preview: String?,
        type: MessageModel.Broadcast.Type?,
        id: Int?,
    ) {
        // The video sheet opens in every chat; the broadcast event is reported only when the
        // ViewModel marks the chat as a broadcast.
        showVideoMenu(url, title, description, preview)
        if (viewModel.broadcastChat) {
            sendBroadcastEvent(type, id, url)
        }
    }

    override fun onArticleClick(article: MessageModel.Article?) {
        openArticle(article)
    }

    override fun onFileDownloaded(fileUri: Uri, mimeType: String) {
        // Hands each finished download to the share helper with its mime type.
        context?.shareFile(fileUri, mimeType = mimeType)
    }

    override fun onDownloadError() {
        showPopup(R.string.hc_download_failed)
    }

    override fun onMessageLongClick(link: String?, message: MessageModel) {
        showMessageMenu(link, message)
    }

    override fun onImageClick(link: String?, name: String?, fileSUri: SUri?, message: MessageModel) {
        openPreview(link, name, fileSUri, message)
    }

    /**
     * Messages from the customer are titled with the "you" string; others use the link as title.
     * Without a local SUri the previewer gets addresses taken from the message; with one, it gets
     * only the SUri. A missing message gives date 0.
     */
    private fun openPreview(link: String?, name: String?, fileSUri: SUri?, message: MessageModel?) {
        val context = context ?: return
        val author = if (message?.from == MessageModel.From.CUSTOMER) getString(R.string.hc_you) else link
        val builder = PreviewerModel.Builder()
        builder.setTitle(author)
        builder.setDate(message?.timestamp ?: 0L)
        builder.setShareable(true)
        if (fileSUri == null) {
            builder.setUrl(message?.url())
            builder.setUrl(name)
            builder.setLocalUri(message?.fileSUri()?.toUri())
        } else {
            builder.setSUri(fileSUri)
        }
        HCImagePreviewerActivity.start(context, builder.build())
    }

    override fun requestInputFocus() {
        scheduleTextReady()
    }

    override fun onPickerDismissed() = Unit

    /**
     * The picked media is sent as a file message, and the input reopens after the default delay.
     */
    override fun onMediaPicked(uri: SUri) {
        sendMediaUri(uri.toUri())
        scheduleTextReady()
    }

    /**
     * The failed message is removed on a later main-loop turn. A user cancel only logs; any other
     * failure shows a popup.
     */
    override fun onUploadFailed(message: MessageModel, isCancelled: Boolean) {
        Handler().post { messagesAdapter.removeMessage(message, requireWarden().getBlockedByBot()) }
        if (!isCancelled) {
            showPopup(R.string.hc_upload_failed)
        } else {
            logger.log("HcChatFragment", "Uploading canceled")
        }
    }

    /**
     * New messages are inserted and may trigger scrolling, updates reuse insertMessages, and a
     * deletion removes one message. Each adapter call gets the bot-blocked flag.
     */
    override fun onMessagesStateChanged(state: MessageViewState) {
        val messages = state.messages()
        val blockedByBot = requireWarden().getBlockedByBot()
        when (state) {
            is MessageViewState.NewMessages -> {
                messagesAdapter.insertMessages(messages, blockedByBot)
                // True when at least one new message is incoming; scrollToBottomIfNeeded receives
                // this as its second argument.
                val hasIncoming = messages.count { !it.isOutgoing } > 0
                scrollToBottomIfNeeded(messages.size, hasIncoming)
            }

            is MessageViewState.UpdateMessage -> messagesAdapter.insertMessages(messages, blockedByBot)
            is MessageViewState.DeleteMessage -> messagesAdapter.removeMessage(state.message(), blockedByBot)
        }
    }

    override fun loadReply(replyBy: String?, callback: (VideoPreviewModel?) -> Unit) {
        viewModel.loadVideo(replyBy, callback)
    }

    override fun loadArticle(categoryId: Int, articleId: Int, callback: (MessageModel.Article?) -> Unit) {
        // Only the article id is used; the category id is ignored.
        viewModel.loadArticle(articleId) { callback(it) }
    }

    override fun getCurrentUser(): HcUserModel? {
        return viewModel.currentUser
    }

    /**
     * canScrollVertically(1) returning false means the list cannot move further down. With no
     * binding the result is null, and null == false gives false.
     */
    override fun isAtBottom(): Boolean = binding?.messagesList?.canScrollVertically(1) == false

    override fun refreshList() = messagesAdapter.notifyDataSetChanged()

    override fun getAgent(departmentId: Int?): HcUserModel? {
        // A null department gives null without asking the ViewModel.
        return departmentId?.let {
            viewModel.agentById(it)
        }
    }

    /**
     * Locks on the fragment instance, so calls from the LiveData observer and from the flow
     * collector never run at the same time. Each state maps to one warden, toolbar or form action,
     * and Loading does nothing.
     */
    @Synchronized
    fun handleChatState(state: ChatViewState) {
        SyneVikLogger.log("ChatWarden", "state changed: ${state::class.java.simpleName}")

        when (state) {
            is ChatViewState.TeamOnline -> requireWarden().setVisitor(true)
            is ChatViewState.TeamOffline -> requireWarden().setVisitor(false)
            is ChatViewState.RatingRequestVisible -> {
                requireWarden().setRatingRequestVisible(true, state.ratingData())
            }

            is ChatViewState.RatingRequestGone -> requireWarden().setRatingRequestVisible(false)

            is ChatViewState.ChatDeleted -> exitChat()

            is ChatViewState.ChatCreated -> {
                // The CHAT_CREATED event carries the chat id as a string and is sent before the
                // toolbar and warden are updated.
                context?.notifyEvent(
                    SyneVik.Event.CHAT_CREATED,
                    null,
                    mapOf("chat_id" to state.chatId().toString())
                )
                onChatCreated()
            }

            is ChatViewState.PreChatFormRequest -> showPreChatForm()
            is ChatViewState.DepartmentsFormRequest -> showDepartmentsForm()
            is ChatViewState.WaitingFormRequestVisible -> setFormsVisible(true)
            is ChatViewState.WaitingFormRequestGone -> setFormsVisible(false)
            is ChatViewState.ChatBotAnswerRequestVisible -> sendBotParameters(state.parameters(), state.bot())
            ChatViewState.ChatBotAnswerRequestGone -> requireWarden().hideBotAnswerRequest()
            ChatViewState.NewChat -> onNewChat()
            ChatViewState.NewBroadcastChat -> onNewBroadcast()
            is ChatViewState.Error -> showFileError(state.error())
            ChatViewState.Loading -> Unit
        }
    }

    companion object {
        /**
         * One flag for all instances. It is true before any chat screen has resumed, set by
         * onResume, and cleared by onPause and onDestroyView.
         */
        private var isChatResumed = true

        /**
         * Builds the argument bundle that onCreate, initWarden and handleMediaBundle read back
         * under the same keys. A null chat id ends up as -1 when it is read.
         */
        fun newInstance(
            chatId: Int? = null,
            users: Set<Int>? = null,
            isClosed: Boolean = false,
            isTablet: Boolean = false,
            isBroadcastChat: Boolean = false,
            hasChats: Boolean = false,
            botLocked: Boolean = false,
            uri: Uri? = null,
            message: String? = null,
            unreadChatsCount: Int = 0,
        ): HcChatFragment {
            return HcChatFragment().apply {
                arguments = bundleOf(
                    "chat_id" to chatId,
                    "agents" to users,
                    "is_closed" to isClosed,
                    "is_tablet" to isTablet,
                    "is_bot_locked_chat" to botLocked,
                    "is_broadcast_chat" to isBroadcastChat,
                    "is_user_have_chats" to hasChats,
                    "media_uri" to uri,
                    "media_text" to message,
                    "unread_chats_count" to unreadChatsCount,
                )
            }
        }

        /**
         * Reports the shared isChatResumed flag, not the state of any one instance.
         */
        fun isActive(): Boolean {
            return isChatResumed
        }
    }
}
