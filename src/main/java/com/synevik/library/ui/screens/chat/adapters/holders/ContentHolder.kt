/*
 * Binds a content message row. After the shared BaseHolder bind, it hands the message parts to an
 * HcMessageView and forwards the taps, load requests and long presses that view reports to the
 * MessagesListener. Where the listener takes them, the message's broadcast type and id are added.
 * A long press on the whole row copies the plain text instead.
 */
package com.synevik.library.ui.screens.chat.adapters.holders

import android.net.Uri
import android.view.View
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.ui.models.messages.HCPosition
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.adapters.MessagesListener
import com.synevik.library.ui.screens.chat.adapters.holders.base.BaseHolder
import com.synevik.library.utils.extensions.copyToClipboard
import com.synevik.library.utils.image.ImageContainerHolder
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.messages.HcMessageView

internal class ContentHolder(
        view: View,
        themeController: ThemeController,
        isOutgoing: Boolean,
        listener: MessagesListener
) : BaseHolder(view, themeController, isOutgoing, listener), ImageContainerHolder {

    private val messageView: HcMessageView = view.findViewById(R.id.hc_message)

    override fun onMessageClick(message: MessageModel?) {}

    override fun getBubbleColor(message: MessageModel): Int {
        // 0 is a fully transparent ARGB colour, so a message with a single text part gets no fill
        // on contentLayout; any other message takes the side colour from BaseHolder.
        return if (messageView.isSingleTextPart) 0 else super.getBubbleColor(message)
    }

    override fun bind(message: MessageModel, showTime: Boolean, position: HCPosition) {
        // super.bind must run first because it sets message and user, which onRemoveRequested,
        // onImageClick and loadArticle read later.
        super.bind(message, showTime, position)
        applyTheme(themeController)

        messageView.textListener = getTextListener(message)
        messageView.setParts(message.parts)

        // bindTheme runs after setParts, and its getBubbleColor override reads
        // messageView.isSingleTextPart; it also calls applyTheme a second time.
        bindTheme(message)

        // A long press on the row copies text, while long presses on the bubble or those reported
        // by messageView go to onMessageLongClick.
        itemView.setOnLongClickListener { copyMessageText(message) }
    }

    override fun applyTheme(themeController: ThemeController) {
        messageView.setAuthor(isOutgoingMessage())
        messageView.applyTheme(themeController)
    }

    private fun getTextListener(message: MessageModel) = object : HcMessageView.Listener {
        override fun onRemoveRequested(removed: Boolean) {
            // Uses the holder's current message rather than the captured one, so it does nothing
            // before the first bind.
            this@ContentHolder.message?.let { listener.onUploadFailed(it, removed) }
        }

        override fun onImageClick(url: String?, uri: SUri?) {
            listener.onImageClick(user?.name(), url, uri, message)
        }

        override fun onFileClick(file: MessageModel.File) {
            listener.onDownloadClick(file.url, file.uri, file.name)
        }

        override fun onVideoClick(preview: VideoPreviewModel?) {
            // A null preview is ignored; videoTitle fills two arguments and the host is parsed
            // from the preview URL.
            preview ?: return
            listener.onVideoClick(
                    preview.url,
                    preview.videoTitle,
                    preview.videoTitle,
                    Uri.parse(preview.url).host,
                    preview.linkToPlay,
                    message.broadcast?.type,
                    message.broadcast?.id
            )
        }

        override fun onArticleClick(article: MessageModel.Article) {
            listener.onArticleClick(article)
        }

        override fun loadVideoPreview(url: String?, callback: (VideoPreviewModel?) -> Unit) {
            listener.loadReply(url, callback)
        }

        override fun loadArticle(articleId: Int, callback: (MessageModel.Article?) -> Unit) {
            // Falls back to -1 as the message id when no message is bound.
            listener.loadArticle(this@ContentHolder.message?.messageId
                    ?: -1, articleId, callback)
        }

        override fun onLinkClick(link: String) {
            listener.onUrlClick(link, message.broadcast?.type, message.broadcast?.id)
        }

        override fun onPhoneClick(phone: String) {
            listener.onContactLinkClick(phone, message.broadcast?.type, message.broadcast?.id)
        }

        override fun onEmailClick(email: String) {
            listener.onContactLinkClick(email, message.broadcast?.type, message.broadcast?.id)
        }

        override fun onLongPress() {
            onMessageLongClick()
        }
    }

    private fun copyMessageText(message: MessageModel): Boolean {
        // Nothing is copied when plainText is null, but true is still returned so the long press
        // counts as handled.
        message.plainText?.let { itemView.context.copyToClipboard(it) }
        return true
    }
}
