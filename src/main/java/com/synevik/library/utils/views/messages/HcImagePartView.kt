/*
 * Shows an image inside a message, loaded from a local SUri when one is given and otherwise from a
 * link taken out of imageUrl. Only the local-uri case starts a LoadingDelegate, which drives the
 * progress icon and, on completion, asks innerListener to remove this part. The window callbacks
 * forward to the delegate only once it has been created. A tap passes the extracted link and the
 * uri to listener, and a long press notifies it and is marked as handled.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import coil.util.CoilUtils
import com.synevik.library.databinding.LayoutHcMsgImageBinding
import com.synevik.library.utils.extensions.findLifecycleOwner
import com.synevik.library.utils.extensions.loadUri
import com.synevik.library.utils.extensions.loadUrl
import com.synevik.library.utils.image.ImageContainerHolder
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri

class HcImagePartView(
    context: Context,
    private val imageUrl: String?,
    private val uri: SUri?,
    private val listener: HcMessageView.Listener?,
    private val innerListener: HcMessageView.InnerListener
) : FrameLayout(context), ImageContainerHolder, ThemeController.Listener, ProgressListener {

    private val binding = LayoutHcMsgImageBinding.inflate(LayoutInflater.from(context), this, true)
    private val loadingDelegateLazy = lazy { Loading(findLifecycleOwner()) }
    private val loadingDelegate by loadingDelegateLazy

    init {
        initViews()
    }

    private fun initViews() {
        // Take the image link out of the text; fall back to the whole text
        val path = imageUrl?.let {
            try {
                Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")
                    .find(it)?.groups?.get(1)?.value ?: it
            } catch (e: Exception) {
                it
            }
        }

        binding.hcImage.apply {
            // A local uri wins over imageUrl, and only this branch creates the delegate, so
            // progress and removal callbacks apply only to local images.
            if (uri != null) {
                loadUri(uri)
                loadingDelegate.start(uri)
            } else if (imageUrl != null) {
                loadUrl(path)
            } else {
                // With neither source, the image is cleared and any Coil request still attached to
                // this view is cancelled.
                setImageBitmap(null)
                CoilUtils.clear(this)
            }
        }

        binding.hcIconContainer.setOnCancelListener { loadingDelegate.cancel() }

        setOnClickListener {
            listener?.onImageClick(path, uri)
        }

        setOnLongClickListener {
            listener?.onLongPress()
            true
        }
    }

    override fun applyTheme(themeController: ThemeController) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (loadingDelegateLazy.isInitialized()) {
            loadingDelegate.onViewAttached()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (loadingDelegateLazy.isInitialized()) {
            loadingDelegate.onViewDetached()
        }
    }

    override fun setLoading(loading: Boolean) {
        binding.hcIconContainer.run {
            // Unlike the other parts, the icon is shown only while loading, so a finished image
            // has no overlay.
            isVisible = loading
            setLoading(loading)
        }
    }

    inner class Loading(
        lifecycleOwner: LifecycleOwner
    ) : LoadingDelegate(lifecycleOwner) {
        override fun onLoadingChanged(loading: Boolean) {
            this@HcImagePartView.setLoading(loading)
        }

        override fun onProgress(percents: Float) {
            binding.hcIconContainer.setProgress(percents)
        }

        override fun onComplete(success: Boolean) {
            super.onComplete(success)

            this@HcImagePartView.innerListener.onPartRemoveRequested(this@HcImagePartView, success)
        }
    }

}
