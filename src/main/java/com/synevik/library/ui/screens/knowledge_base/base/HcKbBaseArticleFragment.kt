/*
 * Binds the view model's article, rating and load state to one layout, and sends taps on body
 * links through HcParseUrlViewModel before acting on them. initViews finds the views and builds
 * the rating block, whose choices go to rate(). It then loads the article from the ARG_ARTICLE_ID
 * argument, but only when no article is held yet. onBindLiveData reacts to each LiveData.
 * Subclasses can replace the view model and newArticle to change what is loaded and what a linked
 * article opens as.
 */
package com.synevik.library.ui.screens.knowledge_base.base

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.repository.models.mappers.url.ParsedUrl
import com.synevik.library.ui.models.knowledge_base.KbArticle
import com.synevik.library.ui.screens.knowledge_base.openKbScreen
import com.synevik.library.ui.screens.url.HcParseUrlViewModel
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.openInBrowser
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import com.synevik.library.utils.views.missing_translation.HcTranslationMissingMessage
import com.synevik.library.utils.views.placeholder.HcPlaceholderView
import com.synevik.library.utils.views.rating_view.HCRatingBlock
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A knowledge-base article: title, views, body, the customer's rating, and a notice with the
 * languages to read it in when it is missing in the current one. Opened in the chat's bottom sheet
 * (openKbArticle) and, with a toolbar, as HcKbArticleFragment in the knowledge-base screens. A link
 * in the body opens the article it points at here; any other link goes to the [Listener].
 */
internal open class HcKbBaseArticleFragment : BaseFragment() {

    /** Implemented by the screen that opens articles: links tapped in an article. */
    interface Listener {
        fun onLinkClick(text: String?)
    }

    /**
     * Open so a subclass can supply its own view model type; every observer here binds to
     * whichever instance it returns.
     */
    protected open val viewModel: HcKbBaseArticleViewModel by viewModel()
    private val parseUrlViewModel: HcParseUrlViewModel by viewModel()

    /**
     * Protected so subclasses can show and configure it; the base never changes its visibility.
     */
    protected lateinit var toolbar: HcToolbarSimple
    private lateinit var translation: HcTranslationMissingMessage
    private lateinit var title: TextView
    private lateinit var views: TextView
    private lateinit var body: TextView
    private lateinit var placeholder: HcPlaceholderView
    private lateinit var rating: HCRatingBlock

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hckb_article, container, false)

    override fun initViews() {
        val view = requireView()
        toolbar = view.findViewById(R.id.hckb_toolbar)
        translation = view.findViewById(R.id.hckb_translation)
        title = view.findViewById(R.id.hckb_article_title)
        views = view.findViewById(R.id.hckb_article_views)
        body = view.findViewById(R.id.hckb_article_body)
        placeholder = view.findViewById(R.id.hckb_placeholder)
        // Built in code rather than from the layout, themed with the chat area, and added to its
        // container on the next line.
        rating = HCRatingBlock(requireContext(), theme().theme().chatArea) { viewModel.rate(it) }
        view.findViewById<FrameLayout>(R.id.hckb_rating_container).addView(rating)
        // Without LinkMovementMethod, the ClickableSpans set in linked would not receive taps.
        body.movementMethod = LinkMovementMethod.getInstance()
        // Skipping the load when an article is already held stops a recreated view from fetching
        // again. Arguments must be set, as newInstance does, or requireArguments throws.
        if (viewModel.articleLiveData.value == null) viewModel.loadArticle(requireArguments().getInt(ARG_ARTICLE_ID))
    }

    override fun applyTheme() {
        // Title and body take the contrast colour of the background so they stay readable; the
        // view count uses the derived secondary colour.
        val background = theme().getColor("chatArea.backgroundColor")
        requireView().setBackgroundColor(background)
        title.setTextColor(background.contrastTextColor())
        body.setTextColor(background.contrastTextColor())
        views.setTextColor(theme().getSecondaryColor(background))
        translation.applyTheme(theme())
        placeholder.applyTheme(theme())
    }

    override fun onBindLiveData() {
        viewModel.articleLiveData.observe(viewLifecycleOwner) { showArticle(it) }
        viewModel.ratingLiveData.observe(viewLifecycleOwner) { rating.setCheckedId(it) }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            placeholder.setLoading(state == HcKbArticleViewState.Loading)
            when (state) {
                HcKbArticleViewState.Loading -> Unit
                HcKbArticleViewState.Loaded -> placeholder.hide()
                is HcKbArticleViewState.Error -> placeholder.showTextRes(R.string.hckb_load_error)
            }
        }
        parseUrlViewModel.parsedUrl.observe(viewLifecycleOwner) { parsed ->
            when (parsed) {
                // After each handled URL the value is reset to null. This observer receives that
                // null too and ignores it, so an observer that attaches later does not replay the
                // last link.
                null -> return@observe
                is ParsedUrl.Article -> openKbScreen(newArticle(parsed.id))
                is ParsedUrl.Other -> linkListener()?.onLinkClick(parsed.url) ?: requireContext().openInBrowser(parsed.url)
            }
            // Resets the value so the same link is not handled again.
            parseUrlViewModel.parsedUrl.value = null
        }
    }

    private fun showArticle(article: KbArticle) {
        title.text = article.title
        // The view count picks the plural form and also fills it in; for example, 1 selects the
        // singular string and shows 1.
        views.text = resources.getQuantityString(R.plurals.hckb_article_views, article.views, article.views)
        // A null article text gives an empty body. The HTML's URL spans are replaced before the
        // text is set.
        body.text = linked(HtmlCompat.fromHtml(article.text.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT) as Spannable)
        // The language notice shows only for an article that is missing in the current language.
        // It offers the languages the article exists in, and picking one reloads the article in
        // that language.
        translation.isVisible = !article.isLocalized
        if (!article.isLocalized) {
            translation.setCurrentLanguage(viewModel.currentLanguage())
            translation.setLanguages(article.languages) { viewModel.changeLanguage(it) }
        }
    }

    /** Each link of the body asks the server what it points at before it opens. */
    private fun linked(text: Spannable): Spannable {
        // Each URLSpan is swapped for a ClickableSpan over the same range, so a tap calls
        // parseUrlViewModel instead of opening the URL directly. The original span's url is
        // captured for the click.
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = parseUrlViewModel.parse(span.url)
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /**
     * Asks the parent fragment first, then the activity; returns null when neither implements
     * Listener.
     */
    private fun linkListener() = (parentFragment as? Listener) ?: (activity as? Listener)

    /** The article a link points at, opened over this one. */
    protected open fun newArticle(articleId: Int): Fragment = newInstance(articleId)

    companion object {
        // The same key is used by HcKbArticleFragment.newInstance, so both fragments read the id
        // the same way.
        const val ARG_ARTICLE_ID = "article_id"

        fun newInstance(articleId: Int) = HcKbBaseArticleFragment().apply { arguments = bundleOf(ARG_ARTICLE_ID to articleId) }
    }
}
