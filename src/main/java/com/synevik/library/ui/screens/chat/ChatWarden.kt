package com.synevik.library.ui.screens.chat

import android.text.Editable
import android.view.View
import com.synevik.library.databinding.FragmentHcChatBinding
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.states.MessageViewState
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.chat_widgets.HcCustomChatContainer
import com.synevik.library.utils.views.chat_widgets.HcUnderKeyboardContainer
import com.synevik.library.utils.views.input.HcInputView

/**
 * Keeps the chat's input side: what may be sent and how (text, file, bot answer, rating), and
 * which input widgets show for the chat's state (open, closed, bot question, rating request).
 */
internal class ChatWarden(
    private var binding: FragmentHcChatBinding?,
    private val viewModel: HcChatViewModel,
    private var listener: Listener?,
    private val logger: HcLogger
) {
    /** The chat screen's side of the warden. */
    interface Listener {
        fun onAgentTyping(agent: HcUserModel?)
        fun showMessagePopup(text: String?)
        fun isAgentTyping(): Boolean
        fun onAttachError()
        fun onHideKeyboardRequest()
        fun isBlockedByBot(): Boolean
        fun requestInputFocus()
        fun onMessagesStateChanged(state: MessageViewState)
        fun onBroadcastLinkClick(text: String?, type: MessageModel.Broadcast.Type?, id: Int?)
    }

    private var blockedByBot = false
    private var visitor = false
    private var hasActiveChat = false
    private var closed = false
    private var ratingEnabled = false
    private var bot: HcUserModel? = null
    private var botParameters: MessageModel.BotParameters? = null
    private var typedLength = 0

    /** Hands the newly typed characters to the view model (it watches for the hidden code). */
    fun onTextChanged(text: Editable?) {
        val length = text?.length ?: 0
        if (text != null && length > typedLength) viewModel.onInputChanged(text.substring(typedLength))
        typedLength = length
    }

    /** Sends a text and / or a file; a blank text without a file sends nothing. */
    fun sendMessage(text: String? = null, fileUri: SUri? = null) {
        val message = text?.trim()?.takeIf { it.isNotEmpty() }
        if (message == null && fileUri == null) return
        if (isInputLocked()) {
            logger.log("ChatWarden", "input is locked, nothing sent")
            return
        }
        val question = botParameters
        if (question != null && message != null && fileUri == null) {
            viewModel.sendBotAnswer(question, answer = message)
        } else {
            viewModel.sendMessage(message, null, null, fileUri)
        }
        if (message != null) binding?.inputView?.setText(null)
        listener?.requestInputFocus()
    }

    fun getBlockedByBot() = blockedByBot

    fun setBlockedByBot(blocked: Boolean) {
        blockedByBot = blocked
        updateInput()
    }

    /** Whether the team is online for the visitor: shown in the toolbar. */
    fun setVisitor(online: Boolean) {
        visitor = online
        binding?.toolbarView?.setTeamOnline(online)
    }

    fun setInputState(state: HcInputView.InputState) {
        binding?.inputView?.setInputState(state)
    }

    fun onNewChatLoaded() = updateInput()

    fun onChatCreated() {
        hasActiveChat = true
        updateInput()
    }

    fun setHasActiveChat(active: Boolean) {
        hasActiveChat = active
    }

    fun customChatListener() = object : HcCustomChatContainer.Listener {
        override fun onRatingSelected(rating: Int) {
            viewModel.rateChat(rating)
            binding?.customChatAdditionalContainer?.hide()
        }
    }

    fun underKeyboardListener() = object : HcUnderKeyboardContainer.Listener {
        override fun onVariantSelected(variant: MessageModel.AnswerVariant) {
            val question = botParameters ?: return
            viewModel.sendBotAnswer(question, variant = variant)
        }
    }

    fun inputListener() = object : HcInputView.Listener {
        override fun onInputFocused() {
            binding?.hcUnderKeyboardAdditionalWidgetsContainer?.collapse()
        }
    }

    /** Whether the customer may rate (known once the customer is loaded). */
    fun setRatingEnabled(enabled: Boolean) {
        ratingEnabled = enabled
    }

    /** Shows or hides the rating request; [data] is the rating scale (3 or 5). */
    fun setRatingRequestVisible(visible: Boolean, data: Int? = null) {
        val container = binding?.customChatAdditionalContainer ?: return
        if (visible && ratingEnabled) container.showRating(data ?: 3) else container.hide()
    }

    fun setBot(bot: HcUserModel?) {
        this.bot = bot
    }

    fun showBotAnswerRequest(parameters: MessageModel.BotParameters) {
        botParameters = parameters
        listener?.onAgentTyping(bot)
        binding?.hcUnderKeyboardAdditionalWidgetsContainer?.showVariants(parameters.options.orEmpty())
    }

    fun hideBotAnswerRequest() {
        botParameters = null
        binding?.hcUnderKeyboardAdditionalWidgetsContainer?.reset()
    }

    fun setClosed(closed: Boolean) {
        this.closed = closed
        updateInput()
    }

    /** Closed chats and chats locked by the bot take no input. */
    fun isInputLocked() = closed || blockedByBot

    private fun updateInput() {
        val b = binding ?: return
        b.inputView.setInputState(if (closed) HcInputView.InputState.HIDDEN else HcInputView.InputState.INPUT_ONLY)
        b.inputView.setInputEnabled(!isInputLocked())
        if (closed) b.hcUnderKeyboardAdditionalWidgetsContainer.visibility = View.GONE
    }

    fun onDestroy() {
        binding = null
        listener = null
    }
}
