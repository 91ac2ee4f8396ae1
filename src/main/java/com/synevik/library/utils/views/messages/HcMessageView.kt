/*
 * Renders a chat message as a vertical stack of part views, one per MessagePart, and relays their
 * events to a host Listener. setParts stores the parts, clears old views and sends each part by
 * type to an add method that builds, themes and appends a child view; quote parts nest another
 * HcMessageView, so the same logic runs recursively. Colors and the ThemeController are captured
 * only when a part is built, so setAuthor, then applyTheme, should come before setParts. File,
 * article and image parts report back through innerListener, which either removes a part or
 * forwards to textListener.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.text.MarkwonThemeHelper
import com.synevik.library.utils.text.SCharSequence
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri

import top.defaults.drawabletoolbox.DrawableBuilder

// Главная View для отображения сообщений
class HcMessageView : LinearLayout, ThemeController.Listener {

    /**
     * Text, code, image, video and quote parts receive this value when they are built, so a later
     * change does not reach them, while innerListener reads it anew at each event.
     */
    var textListener: Listener? = null

    /**
     * True only when the last rendered text part was single-line and the message has exactly one
     * part of any type: one single-line Text part gives true, while a Text plus an Image gives
     * false because size is 2.
     */
    val isSingleTextPart: Boolean
        get() = singleLine && parts.size == 1

    /**
     * Written by addTextPart for each text part, so the last text part decides it.
     */
    private var singleLine = false
    /**
     * Pixel sizes read from XML attributes; they stay 0 when the view is built without attrs, and
     * primaryTextSize is also handed to video parts.
     */
    private var primaryTextSize = 0f
    private var singleTextSize = 0f
    /**
     * Pixel fallbacks from dimension resources, used when an attribute is absent.
     */
    private var defaultPrimarySize = 0
    private var defaultSingleSize = 0
    /**
     * Selects the theme through getMessageTheme and is passed to each part view; it must be set
     * before applyTheme to take effect on colors.
     */
    private var author = false
    /**
     * Stored by applyTheme and null until then, in which case part views are added without
     * applyTheme.
     */
    private var themeController: ThemeController? = null

    /**
     * Model copy of the current parts; only setParts changes it, and its size feeds
     * isSingleTextPart.
     */
    private val parts = mutableListOf<MessagePart>()

    private val innerListener: InnerListener =
        object : InnerListener {
            override fun onPartRemoveRequested(view: View, removeRequested: Boolean) {
                // While other parts remain, only this part's view is removed; when it is the last
                // child, the host is asked through onRemoveRequested with removeRequested passed
                // on.
                if (childCount > 1) {
                    removeView(view)
                } else {
                    textListener?.onRemoveRequested(removeRequested)
                }
            }

            override fun onArticleLoadRequested(position: Int, partView: HcArticlePartView) {
                // A null article from the host leaves the part view unchanged.
                textListener?.loadArticle(position) { it?.let(partView::setArticle) }
            }

            // Null article or file selections here and below are dropped, not forwarded.
            override fun onArticleSelected(article: MessageModel.Article?) {
                article?.let { textListener?.onArticleClick(it) }
            }

            override fun onFileSelected(file: MessageModel.File?) {
                file?.let { textListener?.onFileClick(it) }
            }
        }

    /**
     * Markdown colors, black until setTheme runs; text parts copy them into their own
     * MarkwonThemeHelper when built, so later changes do not restyle existing parts.
     */
    var colorText: Int = Color.BLACK
    var linkColor: Int = Color.BLACK
    var codeColor: Int = Color.BLACK
    var codeBgColor: Int = Color.BLACK
    var quoteBlockColor: Int = Color.BLACK

    /**
     * Parts are stacked top to bottom with equal padding on all sides, and the transparent 12 dp
     * divider is shown only between children, so consecutive parts get a gap but the edges do not.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = params
        dividerDrawable = createDivider()
        showDividers = SHOW_DIVIDER_MIDDLE
        setPadding(
            resources.getDimensionPixelSize(R.dimen.hc_message_padding),
            resources.getDimensionPixelSize(R.dimen.hc_message_padding),
            resources.getDimensionPixelSize(R.dimen.hc_message_padding),
            resources.getDimensionPixelSize(R.dimen.hc_message_padding)
        )
        readAttributes(context, attrs)
    }

    private fun createDivider(): Drawable {
        return DrawableBuilder()
            .height(context.dpToPx(12))
            .rectangle()
            .solidColor(Color.TRANSPARENT)
            .build()
    }

    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        // Without a context nothing is read, so both defaults and sizes stay 0.
        context ?: return

        defaultPrimarySize = resources.getDimensionPixelSize(R.dimen.hc_text_size_primary)
        defaultSingleSize = resources.getDimensionPixelSize(R.dimen.hc_text_size_single)
        // Defaults are loaded even when attrs is null, but the sizes stay 0 because they are read
        // only from attrs.
        if (attrs == null) return

        val values = context.theme.obtainStyledAttributes(attrs, R.styleable.HcMessageView, 0, 0)
        // The TypedArray is recycled in finally so it is released even if reading throws.
        try {
            readDimensions(values)
        } finally {
            values.recycle()
        }
    }

    private fun readDimensions(values: TypedArray) {
        // getDimensionPixelSize converts the attribute to whole pixels and falls back to the
        // resource default when the attribute is missing.
        primaryTextSize = values.getDimensionPixelSize(R.styleable.HcMessageView_primaryTextSize, defaultPrimarySize).toFloat()
        singleTextSize = values.getDimensionPixelSize(R.styleable.HcMessageView_singleTextSize, defaultSingleSize).toFloat()
        values.getResourceId(R.styleable.HcMessageView_G0, 0)
    }

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    /**
     * Replaces the whole content: the list and child views are cleared first, so null or empty
     * input leaves an empty view.
     */
    fun setParts(parts: List<MessagePart>?) {
        this.parts.clear()
        removeAllViews()
        if (parts.isNullOrEmpty()) {
            return
        }
        // Stored before any view is built so isSingleTextPart sees the final count while text
        // parts are being sized.
        this.parts.addAll(parts)
        // Part types not matched fall to else and get no view.
        parts.forEach { part ->
            when (part) {
                is MessagePart.Text -> addTextPart(part)
                is MessagePart.BlockQuote -> addQuotePart(part)
                is MessagePart.Code -> addCodePart(part)
                is MessagePart.Image -> addImagePart(part)
                is MessagePart.Article -> addArticlePart(part)
                is MessagePart.File -> addFilePart(part)
                is MessagePart.Video -> addVideoPart(part)
                is MessagePart.Location -> addLocationPart(part)
                else -> Unit
            }
        }
    }

    /**
     * Appends a text view with the current colors; it is not added to parts, skips markdown
     * parsing and text sizing, and keeps the children already present.
     */
    fun setText(text: CharSequence) {
        val builder = MarkwonThemeHelper.Builder()
        builder.linkColor(linkColor)
        builder.codeColor(codeColor)
        builder.codeBackgroundColor(codeBgColor)
        builder.blockQuoteColor(quoteBlockColor)
        builder.textColor(colorText)
        builder.sizeMultiplier(2.5f)
        val theme = builder.build()
        val contentView = HcTextPartView(context, theme, textListener)
        contentView.textView.text = text
        addView(contentView)
    }

    /**
     * The quote's nested HcMessageView builds its parts through the same setParts.
     */
    private fun addQuotePart(part: MessagePart.BlockQuote) {
        val quoteView = HcQuotePartView(context)
        quoteView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Author goes in before applyTheme because the quote passes it to its nested view's theme
        // lookup, and the theme is applied before setParts so nested parts pick up the colors and
        // controller.
        quoteView.setAuthor(author)
        quoteView.textListener = textListener
        themeController?.let { quoteView.applyTheme(it) }
        quoteView.setAuthor(author)
        quoteView.setParts(part.parts)
        addView(quoteView)
        onPartAdded(quoteView)
    }

    private fun addCodePart(part: MessagePart.Code) {
        // Code parts span the full width, whereas quotes wrap their content.
        val codeView = HcCodePartView(context, textListener)
        codeView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        codeView.setAuthor(author)
        themeController?.let { codeView.applyTheme(it) }
        codeView.setCode(part.code)
        addView(codeView)
        onPartAdded(codeView)
    }

    private fun addFilePart(part: MessagePart.File) {
        val fileView = HcFilePartView(context)
        fileView.innerListener = innerListener
        fileView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // File, article and location parts share a 250 dp minimum width.
        fileView.minWidth = context.dpToPx(250)
        fileView.setAuthor(author)
        fileView.setFile(part.file)
        themeController?.let { fileView.applyTheme(it) }
        addView(fileView)
        onPartAdded(fileView)
    }

    private fun addImagePart(part: MessagePart.Image) {
        val remoteUrl = part.url
        val fileUrl = part.uri
        // An image with neither a remote URL nor a local URI gets no view, though it still counts
        // in parts.
        if (remoteUrl == null && fileUrl == null) return

        // The image view receives both the host listener and innerListener.
        val pictureView = HcImagePartView(context, remoteUrl, fileUrl, textListener, innerListener)

        pictureView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        themeController?.let { pictureView.applyTheme(it) }
        addView(pictureView)
        onPartAdded(pictureView)
    }

    private fun addArticlePart(part: MessagePart.Article) {
        val articleView = HcArticlePartView(context)
        articleView.innerListener = innerListener
        articleView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        articleView.minWidth = context.dpToPx(250)
        articleView.setAuthor(author)
        articleView.setArticle(part.article)
        themeController?.let { articleView.applyTheme(it) }
        addView(articleView)
        onPartAdded(articleView)
    }

    private fun addLocationPart(part: MessagePart.Location) {
        val locationView = HcLocationPartView(context)
        locationView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        locationView.minWidth = context.dpToPx(250)
        locationView.setAuthor(author)
        themeController?.let { locationView.applyTheme(it) }
        locationView.setLocation(part.location)
        addView(locationView)
        onPartAdded(locationView)
    }

    /**
     * Each text part builds its own MarkwonThemeHelper from the current colors with a 2.5 size
     * multiplier, and the view is attached before its content is parsed.
     */
    private fun addTextPart(part: MessagePart.Text) {
        val builder = MarkwonThemeHelper.Builder()
        builder.linkColor(linkColor)
        builder.codeColor(codeColor)
        builder.codeBackgroundColor(codeBgColor)
        builder.blockQuoteColor(quoteBlockColor)
        builder.textColor(colorText)
        builder.sizeMultiplier(2.5f)
        val theme = builder.build()

        val contentView = HcTextPartView(context,theme, textListener)
        addView(contentView)
        onPartAdded(contentView)
        // Phone, link and email clicks in the parsed text go to textListener and do nothing when
        // it is null.
        SCharSequence(context, theme, part.content(),
            object : SCharSequence.Listener {
                override fun onPhoneClick(phone: String) =
                    textListener?.onPhoneClick(phone) ?: Unit

                override fun onLinkClick(link: String) =
                    textListener?.onLinkClick(link) ?: Unit

                override fun onEmailClick(email: String) =
                    textListener?.onEmailClick(email) ?: Unit
            }
        )
            .also { textContent ->
                textContent.prepare()
                // prepare runs before isSingleLine and getContent; the singleLine value set here
                // is what updateTextSize reads below.
                singleLine = textContent.isSingleLine()
                textContent.getRenderer()
                    .setParsedMarkdown(contentView.textView, textContent.getContent())
                updateTextSize(contentView.textView)
                // Without a bubble (see ContentHolder.getBubbleColor) the text stands on the chat background.
                if (isSingleTextPart) themeController?.let { contentView.textView.setTextColor(it.getColor("chatArea.singleTextColor")) }
            }
    }

    private fun addVideoPart(part: MessagePart.Video) {
        // The video part reuses primaryTextSize, where 0 makes it keep its layout size.
        val videoView = HcVideoPartView(context, part.url, primaryTextSize, textListener)
        videoView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        themeController?.let { videoView.applyTheme(it) }
        addView(videoView)
        onPartAdded(videoView)
    }

    /**
     * Sizes are in pixels because they came from getDimensionPixelSize; a lone single-line part
     * gets singleTextSize, every other text part primaryTextSize.
     */
    private fun updateTextSize(textView: TextView) {
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (isSingleTextPart) singleTextSize else primaryTextSize
        )
    }

    private fun onPartAdded(view: View) {

    }

    /**
     * Colors come from the author-specific message theme, and the controller is kept for parts
     * built later; parts already added are not re-themed here.
     */
    override fun applyTheme(themeController: ThemeController) {
        setTheme(themeController.getMessageTheme(author))
        this.themeController = themeController
    }

    fun setTheme(theme: Theme) {
        colorText = theme.colorText
        linkColor = theme.linkColor
        codeColor = theme.codeColor
        codeBgColor = theme.codeBgColor
        quoteBlockColor = theme.quoteBlockColor
    }

    /**
     * Color set copied field by field into this view by setTheme.
     */
    class Theme(
        val colorText: Int,
        val linkColor: Int,
        val codeColor: Int,
        val codeBgColor: Int,
        val quoteBlockColor: Int,
        private val spare: Int
    )

    /**
     * Host callbacks for loading and opening part content and for message gestures.
     */
    interface Listener {
        fun onVideoClick(model: VideoPreviewModel?)
        fun loadVideoPreview(url: String?, callback: (VideoPreviewModel?) -> Unit)
        fun onImageClick(url: String?, uri: SUri?)
        fun onArticleClick(model: MessageModel.Article)
        fun loadArticle(id: Int, callback: (MessageModel.Article?) -> Unit)
        fun onLinkClick(link: String)
        fun onPhoneClick(phone: String)
        fun onEmailClick(email: String)

        fun onFileClick(file: MessageModel.File)
        fun onLongPress()
        fun onRemoveRequested(removeRequested: Boolean)
    }

    companion object

    /**
     * Events that part views report back to this message view, handled by innerListener.
     */
    interface InnerListener {
        fun onArticleSelected(article: MessageModel.Article?)
        fun onArticleLoadRequested(position: Int, partView: HcArticlePartView)
        fun onFileSelected(file: MessageModel.File?)
        fun onPartRemoveRequested(view: View, removeRequested: Boolean)
    }
}
