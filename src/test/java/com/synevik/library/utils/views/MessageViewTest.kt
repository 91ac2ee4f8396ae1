/*
 * Renders each kind of message part in HcMessageView and checks the child view built for it, its
 * text, and the event a tap sends to the listener. The listener records events as strings and
 * answers the view's load requests at once. A video URL containing 404 gets a preview titled Not
 * found with no image, any other gets a Cats preview with one, and any article id gets the title
 * How to pay. One test swaps in a Coil image loader that records each request.
 */
package com.synevik.library.utils.views

import android.text.style.ClickableSpan
import android.widget.TextView
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.messages.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageViewTest {
    /**
     * The listener appends events in the order the taps happen.
     */
    private val events = mutableListOf<String>()

    private val listener = object : HcMessageView.Listener {
        override fun onVideoClick(model: VideoPreviewModel?) { events += "video ${model?.videoTitle}" }
        override fun loadVideoPreview(url: String?, callback: (VideoPreviewModel?) -> Unit) =
            callback(if (url!!.contains("404")) VideoPreviewModel(url, "Not found", null, "gone")
            else VideoPreviewModel(url, "Cats", "https://img/cat.png"))
        override fun onImageClick(url: String?, uri: SUri?) { events += "image $url" }
        override fun onArticleClick(model: MessageModel.Article) { events += "article ${model.id} ${model.title}" }
        override fun loadArticle(id: Int, callback: (MessageModel.Article?) -> Unit) =
            callback(MessageModel.Article(id, "How to pay"))
        override fun onLinkClick(link: String) { events += "link $link" }
        override fun onPhoneClick(phone: String) { events += "phone $phone" }
        override fun onEmailClick(email: String) { events += "email $email" }
        override fun onFileClick(file: MessageModel.File) { events += "file ${file.name}" }
        override fun onLongPress() { events += "long" }
        override fun onRemoveRequested(removeRequested: Boolean) { events += "remove" }
    }

    private fun messageView(author: Boolean, parts: List<MessagePart>): HcMessageView {
        val activity = hostActivity()
        // As in the layouts: from an attribute set, which gives the default text sizes.
        val view = HcMessageView(activity, Robolectric.buildAttributeSet().build())
        view.textListener = listener
        view.setAuthor(author)
        view.applyTheme(themeController(activity))
        view.setParts(parts)
        return activity.show(view)
    }

    @Test
    fun everyPartIsRenderedAndReportsItsEvents() {
        val file = MessageModel.File(MessageModel.File.Type.FILE, "https://f/report.pdf", 2048, "report.pdf")
        val view = messageView(false, listOf(
            MessagePart.Text("Hello **there**, see https://example.org"),
            MessagePart.BlockQuote(listOf(MessagePart.Text("quoted"))),
            MessagePart.Code("val x = 1"),
            MessagePart.Image("https://img/photo.png"),
            MessagePart.Article(MessageModel.Article(7)),
            MessagePart.File(file),
            MessagePart.Video("https://youtu.be/cat"),
            MessagePart.Location(MessageModel.Location(52.5, 13.4)),
            MessagePart.System("not shown")
        ))
        // Nine parts give eight children, because the System part gets no view.
        val kinds = (0 until view.childCount).map { view.getChildAt(it).javaClass.simpleName }
        assertEquals(listOf("HcTextPartView", "HcQuotePartView", "HcCodePartView", "HcImagePartView",
            "HcArticlePartView", "HcFilePartView", "HcVideoPartView", "HcLocationPartView"), kinds)

        val text = (view.getChildAt(0) as HcTextPartView).textView
        // Markdown bold is reduced to plain text, and the URL keeps its text.
        assertEquals("Hello there, see https://example.org", text.text.toString())
        val spanned = text.text as android.text.Spanned
        // The URL is the only clickable span, and its click puts the link event first in the list.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java).single().onClick(text)
        assertTrue(view.getChildAt(1).findViewById<TextView>(R.id.hc_part_text).text.contains("quoted"))
        assertEquals("val x = 1", view.getChildAt(2).findViewById<TextView>(R.id.hc_code).text)
        // the article had only its id: it was loaded through the listener and shows its title
        assertEquals("How to pay", view.getChildAt(4).findViewById<TextView>(R.id.hc_title).text)
        assertEquals("report.pdf", view.getChildAt(5).findViewById<TextView>(R.id.hc_file_name).text)
        assertEquals("Cats", view.getChildAt(6).findViewById<TextView>(R.id.hc_text).text)

        // The taps on image, article, file and video follow the link in events; the article event
        // carries the loaded title.
        view.getChildAt(3).performClick()
        view.getChildAt(4).findViewById<android.view.View>(R.id.hc_container).performClick()
        view.getChildAt(5).findViewById<android.view.View>(R.id.hc_container).performClick()
        view.getChildAt(6).performClick()
        assertEquals(listOf("link https://example.org", "image https://img/photo.png",
            "article 7 How to pay", "file report.pdf", "video Cats"), events)
    }

    @Test
    fun imageLinkInsideTextIsLoaded() {
        val loaded = mutableListOf<Any>()
        // A global image loader whose interceptor records the data of each request, so the test
        // sees what was loaded.
        Coil.setImageLoader(ImageLoader.Builder(hostActivity()).componentRegistry {
            add(object : Interceptor {
                override suspend fun intercept(chain: Interceptor.Chain) =
                    chain.proceed(chain.request.also { loaded += it.data })
            })
        }.build())
        // The Image part holds markdown image syntax, and only the URL inside it is requested.
        messageView(false, listOf(MessagePart.Image("![photo](https://img/photo.png)")))
        idle()
        assertEquals(listOf("https://img/photo.png"), loaded)
    }

    @Test
    fun singleShortTextGetsTheLargerSizeAndMissingVideoThePlaceholder() {
        val single = messageView(true, listOf(MessagePart.Text("Hi")))
        // One short text part makes the view a single text part, shown at hc_text_size_single
        // within half a unit.
        assertTrue(single.isSingleTextPart)
        val res = single.resources
        assertEquals(res.getDimension(R.dimen.hc_text_size_single), (single.getChildAt(0) as HcTextPartView).textView.textSize, 0.5f)

        // With a second part the flag is off; the 404 video gets a placeholder image and its title
        // line is hidden.
        val two = messageView(true, listOf(MessagePart.Text("Hi"), MessagePart.Video("https://youtu.be/404")))
        assertFalse(two.isSingleTextPart)
        val video = two.getChildAt(1)
        assertNotNull((video.findViewById<android.widget.ImageView>(R.id.hc_image).drawable))
        assertEquals(android.view.View.GONE, video.findViewById<TextView>(R.id.hc_text).visibility)
    }
}
