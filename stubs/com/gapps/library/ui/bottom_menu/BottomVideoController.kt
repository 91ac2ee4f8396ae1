// Stand-in for the video sheet of the video-preview library com.gapps.library (not served by any
// allowed registry): only the members the chat calls. A bottom sheet with the video's title and
// host, the video played in a WebView (with the given progress view until it loads) and two
// buttons: copy the link, open it elsewhere.
package com.gapps.library.ui.bottom_menu

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomVideoController private constructor(private val builder: Builder) {

    abstract class Listener {
        abstract fun openLinkIn(link: String)
        abstract fun copyLink(link: String)
    }

    fun show() {
        val context = builder.context ?: return
        val link = builder.videoUrl.orEmpty()
        val dialog = BottomSheetDialog(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(builder.backgroundColor)
        }
        root.addView(TextView(context).apply { text = builder.title; setTextColor(builder.titleColor) })
        root.addView(TextView(context).apply { text = builder.hostText; setTextColor(builder.textColor) })
        val player = FrameLayout(context)
        val progress = builder.progressView
        player.addView(WebView(context).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    progress?.visibility = View.GONE
                }
            }
            builder.playLink?.let { loadUrl(it) }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 240))
        progress?.let { player.addView(it) }
        root.addView(player)
        val buttons = LinearLayout(context)
        buttons.addView(Button(context).apply {
            text = "Copy link"
            setTextColor(builder.leftButtonTextColor)
            setOnClickListener { builder.listener?.copyLink(link); dialog.dismiss() }
        })
        buttons.addView(Button(context).apply {
            text = "Open in…"
            setTextColor(builder.rightButtonTextColor)
            setOnClickListener { builder.listener?.openLinkIn(link); dialog.dismiss() }
        })
        root.addView(buttons)
        dialog.setContentView(root)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.setOnDismissListener { isVisible = false }
        isVisible = true
        dialog.show()
    }

    class Builder(internal val context: Context?) {
        internal var videoUrl: String? = null
        internal var title: String? = null
        internal var hostText: String? = null
        internal var playLink: String? = null
        internal var progressView: View? = null
        internal var listener: Listener? = null
        internal var titleColor = 0xFF000000.toInt()
        internal var textColor = 0xFF000000.toInt()
        internal var leftButtonTextColor = 0xFF000000.toInt()
        internal var rightButtonTextColor = 0xFF000000.toInt()
        internal var centerButtonIconTint = 0xFF000000.toInt()
        internal var backgroundColor = 0xFFFFFFFF.toInt()

        fun setVideoUrl(url: String?) = apply { videoUrl = url }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setHostText(text: String?) = apply { hostText = text }
        fun setPlayLink(link: String?) = apply { playLink = link }
        fun setProgressView(view: View?) = apply { progressView = view }
        fun setListener(listener: Listener?) = apply { this.listener = listener }
        fun setTitleColor(color: Int) = apply { titleColor = color }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setLeftButtonTextColor(color: Int) = apply { leftButtonTextColor = color }
        fun setRightButtonTextColor(color: Int) = apply { rightButtonTextColor = color }
        fun setCenterButtonIconTint(color: Int) = apply { centerButtonIconTint = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun build() = BottomVideoController(this)
    }

    companion object {
        var isVisible = false
            private set
    }
}
