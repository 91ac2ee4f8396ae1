/*
 * Shows one knowledge-base article as a tappable row with an icon and a title, themed for the
 * author or the other side. An article arrives either as a MessageModel.Article or as a
 * KbOutModel, and both are kept as a MessageModel.Article, so a tap always reports the same type
 * to innerListener. When the title is missing, the row shows a loading state and asks
 * innerListener to fetch it, passing itself as the ProgressListener. setAuthor has to be called
 * before applyTheme, because the theme colours are picked from the stored flag.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.databinding.LayoutHcKbItemBinding
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.theme_controller.ThemeController

class HcArticlePartView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ThemeController.Listener, ProgressListener {

    private val binding = LayoutHcKbItemBinding.inflate(LayoutInflater.from(context), this, true)

    private var article: MessageModel.Article? = null
    /**
     * This is read on a tap and when a title is missing, so it must be set before setArticle or
     * the load request is never sent.
     */
    var innerListener: HcMessageView.InnerListener? = null
    private var author = false

    init {
        initViews()
    }

    private fun initViews() {
        binding.hcIconContainer.setImageResource(R.drawable.hc_ic_article)
        binding.hcIconContainer.setCancellable(false)

        binding.hcContainer.setOnClickListener {
            // Reports whatever article is stored at tap time, which is null if no setArticle call
            // has run yet.
            innerListener?.onArticleSelected(article)
        }
    }

    override fun applyTheme(themeController: ThemeController) {
        val color = themeController.getPartTextColor(author)
        binding.hcIconContainer.setAuthor(author)
        binding.hcIconContainer.applyTheme(themeController)
        binding.hcTitle.setTextColor(color)
        binding.hcContainer.background = themeController.getPartBackground(author)
    }

    fun setArticle(article: MessageModel.Article) {
        this.article = article

        // A null title means only the id is known, so the row shows the loading string until the
        // fetched article is set again through setArticle.
        if (article.title == null) {
            setLoading(true)
            binding.hcTitle.text = context.getString(R.string.hc_article_loading)
            innerListener?.onArticleLoadRequested(article.id, this)
        } else {
            binding.hcTitle.text = article.title
            setLoading(false)
        }
    }

    fun setArticle(article: KbOutModel) {
        // The KbOutModel text becomes the description, so later taps carry the same fields as an
        // article that arrived as a MessageModel.
        this.article = MessageModel.Article(
            id = article.id,
            title = article.title,
            description = article.text
        )

        binding.hcTitle.text = article.title
        setLoading(false)
    }

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun setLoading(loading: Boolean) {
        binding.hcIconContainer.setLoading(loading)
    }

    fun setOnRemoveListener(action: (View) -> Unit) {
        binding.hcRemove.isVisible = true
        binding.hcRemove.setOnClickListener { action(this) }
    }

}
