package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCChatAreaTheme
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.hostActivity
import com.synevik.library.utils.views.idle
import com.synevik.library.utils.views.messages.HcMessageView
import com.synevik.library.utils.views.missing_translation.HcTranslationMissingMessage
import com.synevik.library.utils.views.placeholder.HcPlaceholderView
import com.synevik.library.utils.views.rating_view.HCRatingBlock
import com.synevik.library.utils.views.search_view.SearchFieldView
import com.synevik.library.utils.views.themeController
import com.synevik.library.utils.views.toolbar.HCToolbarView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Example: the chat views on made-up data, drawn by Robolectric's native graphics into
 * target/screens/*.png (message bubbles with every part, the toolbar with agents, the other views).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatViewsScreens {
    private val activity = hostActivity()
    private val theme = HCTheme().apply { customMainColor = Color.parseColor("#3949AB") }
    private val controller = themeController(activity, theme)

    private val listener = object : HcMessageView.Listener {
        override fun onVideoClick(model: VideoPreviewModel?) {}
        override fun loadVideoPreview(url: String?, callback: (VideoPreviewModel?) -> Unit) =
            callback(VideoPreviewModel(url!!, "Not found", null, "offline"))
        override fun onImageClick(url: String?, uri: SUri?) {}
        override fun onArticleClick(model: MessageModel.Article) {}
        override fun loadArticle(id: Int, callback: (MessageModel.Article?) -> Unit) =
            callback(MessageModel.Article(id, "How do I reset my password?"))
        override fun onLinkClick(link: String) {}
        override fun onPhoneClick(phone: String) {}
        override fun onEmailClick(email: String) {}
        override fun onFileClick(file: MessageModel.File) {}
        override fun onLongPress() {}
        override fun onRemoveRequested(removeRequested: Boolean) {}
    }

    private fun bubble(author: Boolean, parts: List<MessagePart>) =
        HcMessageView(activity, Robolectric.buildAttributeSet().build()).apply {
            textListener = listener
            setAuthor(author)
            applyTheme(controller)
            setParts(parts)
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = 36f
                setColor(if (author) theme.mainColor else theme.chatArea.additionalMessagesBackgroundColor)
            }
        }

    private fun save(name: String, vararg views: View) {
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        views.forEach { column.addView(it, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = 24 }) }
        activity.frame.removeAllViews()
        activity.show(column)
        idle(3000)
        activity.show(View(activity))
        val bitmap = Bitmap.createBitmap(column.width, column.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE) }.also(column::draw)
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screens/$name.png")
    }

    @Test
    fun drawScreens() {
        save("message_parts",
            bubble(false, listOf(
                MessagePart.Text("Hello! Here is **what you asked for**, see https://example.org"),
                MessagePart.BlockQuote(listOf(MessagePart.Text("Where is my order?"))),
                MessagePart.Code("order.status = SHIPPED"),
                MessagePart.Article(MessageModel.Article(12)),
                MessagePart.File(MessageModel.File(MessageModel.File.Type.FILE, "https://f/invoice.pdf", 48_213, "invoice.pdf")),
                MessagePart.Video("https://youtu.be/none"),
                MessagePart.Location(MessageModel.Location(52.52, 13.40))
            )),
            bubble(true, listOf(MessagePart.Text("Thanks :)")))
        )

        val toolbar = HCToolbarView(activity, null).apply {
            setupTheme(HCTheme().apply { toolbarArea.backgroundColor = Color.parseColor("#ECEFF1") })
            setAgents(listOf("Anna Berg", "Omar Said", "Li Wei", "Maria Rossi").mapIndexed { i, n -> HcUserModel(i + 1, n, null, i != 1) })
            setNumber(4)
            setMoreButtonEnabled(true)
        }
        val typing = HCToolbarView(activity, null).apply {
            setupTheme(theme)
            setAgents(listOf(HcUserModel(1, "Anna Berg", null, true)))
            setTypingStatus(SpannableString("Anna is typing…"))
        }
        save("toolbar", toolbar, typing)

        val loading = HcPlaceholderView(activity).apply { applyTheme(controller); setLoading(true) }
        val empty = HcPlaceholderView(activity).apply {
            applyTheme(controller); showTitle("No messages yet", "Write to us and an agent will answer", R.drawable.hc_ic_file)
        }
        val rating = HCRatingBlock(activity, HCChatAreaTheme()) {}.apply { setType(5) }
        val search = SearchFieldView(activity, null).apply { setHint("Search articles") }
        val missing = HcTranslationMissingMessage(activity).apply {
            applyTheme(controller)
            setCurrentLanguage(KbConfigData.Language("de", "Deutsch"))
            setLanguages(listOf(KbConfigData.Language("en", "English"), KbConfigData.Language("fr", "Français"))) {}
        }
        save("other_views", loading, empty, rating, search, missing)
    }
}
