/*
 * Renders a message text with Markwon and routes taps on its links to the listener. prepare builds
 * the renderer with a plugin that applies the theme and sends Markdown link taps to dispatch. It
 * then renders the text and adds click spans for the addresses Linkify finds that the Markdown
 * left unlinked. prepare must run before getRenderer, getContent or isSingleLine, because it sets
 * their lateinit fields. dispatch sorts each link by its scheme.
 */
package com.synevik.library.utils.text

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.core.MarkwonTheme

/**
 * A message text rendered from Markdown, with its links, phone numbers and e-mail addresses
 * (written as links or plain) reported to the listener when tapped.
 */
class SCharSequence(
    private val context: Context,
    private val theme: MarkwonThemeHelper,
    private val text: String,
    private val listener: Listener?
) {
    interface Listener {
        fun onPhoneClick(phone: String)
        fun onLinkClick(link: String)
        fun onEmailClick(email: String)
    }

    private lateinit var renderer: Markwon
    private lateinit var content: Spanned

    fun prepare() {
        renderer = Markwon.builder(context)
            .usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureTheme(builder: MarkwonTheme.Builder) = theme.applyTo(builder)

                override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                    // Tapping a Markdown link calls dispatch instead of Markwon's default link
                    // handling.
                    builder.linkResolver { _, link -> dispatch(link) }
                }
            })
            .build()
        val spanned = SpannableStringBuilder(renderer.toMarkdown(text))
        // Plain addresses become links too. Linkify works on a copy, because it drops the links
        // that Markdown already made.
        val found = SpannableString(spanned.toString())
        Linkify.addLinks(found, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        found.getSpans(0, found.length, URLSpan::class.java).forEach { span ->
            val start = found.getSpanStart(span)
            val end = found.getSpanEnd(span)
            // A range already covered by a URLSpan from the Markdown keeps that link. Only the
            // other ranges get a ClickableSpan, carrying the URL as Linkify wrote it, for example
            // with "mailto:" before an address.
            if (spanned.getSpans(start, end, URLSpan::class.java).isEmpty()) {
                spanned.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = dispatch(span.url)
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        content = spanned
    }

    private fun dispatch(link: String) {
        // With no listener, taps do nothing.
        val listener = listener ?: return
        when {
            // "tel:+123" reaches onPhoneClick as "+123". Anything that starts with neither tel:
            // nor mailto:, web links included, goes to onLinkClick.
            link.startsWith("tel:") -> listener.onPhoneClick(link.removePrefix("tel:"))
            link.startsWith("mailto:") -> listener.onEmailClick(link.removePrefix("mailto:"))
            else -> listener.onLinkClick(link)
        }
    }

    /**
     * Trimming first means leading and trailing line breaks are ignored.
     */
    fun isSingleLine() = !content.trim().contains('\n')

    fun getRenderer() = renderer

    fun getContent() = content
}
