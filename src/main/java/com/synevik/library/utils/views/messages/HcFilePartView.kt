/*
 * Shows an attached file as a row with its name, formatted size and an icon that also serves as a
 * progress indicator. setFile stores the file and starts a LoadingDelegate on its uri. The
 * delegate reports loading state and progress back into the icon and, when it completes, asks
 * innerListener to remove this part, passing the success flag. The delegate is created on first
 * use and looks up the lifecycle owner at that moment, and attach and detach events reach it only
 * once it exists.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.synevik.library.R
import com.synevik.library.databinding.LayoutHcFileBinding
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.extensions.findLifecycleOwner
import com.synevik.library.utils.theme_controller.ThemeController

class HcFilePartView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ThemeController.Listener, ProgressListener {

    private val binding = LayoutHcFileBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Keeping the Lazy itself lets the window callbacks check isInitialized without forcing the
     * delegate, and with it the lifecycle owner lookup, into being.
     */
    private val loadingDelegateLazy = lazy { Loading(findLifecycleOwner()) }
    private val loadingDelegate by loadingDelegateLazy

    private var file: MessageModel.File? = null

    var innerListener: HcMessageView.InnerListener? = null
    private var author = false

    init {
        initViews()
    }

    private fun initViews() {
        with(binding.hcIconContainer) {
            setImageResource(R.drawable.hc_ic_file)
        }
        // file is null until setFile runs, so an early tap reports null.
        binding.hcContainer.setOnClickListener { innerListener?.onFileSelected(file) }

        binding.hcIconContainer.setOnCancelListener {
            // A cancel from the icon before any setFile call creates the delegate here.
            loadingDelegate.cancel()
        }
    }

    override fun applyTheme(themeController: ThemeController) {
        val color = themeController.getPartTextColor(author)
        binding.hcIconContainer.setAuthor(author)
        binding.hcIconContainer.applyTheme(themeController)
        binding.hcFileName.setTextColor(color)
        binding.hcFileSize.setTextColor(color)
        binding.hcContainer.background = themeController.getPartBackground(author)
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

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    fun setFile(file: MessageModel.File) {
        // A missing name shows "N/A" instead of empty text.
        binding.hcFileName.text = file.name ?: "N/A"
        // The byte count is rendered by the platform in a short, locale-aware form such as 1.2 MB.
        binding.hcFileSize.text = Formatter.formatShortFileSize(context, file.size)
        this.file = file

        loadingDelegate.start(file.uri)
    }

    override fun setLoading(loading: Boolean) {
        binding.hcIconContainer.setLoading(loading)
    }

    inner class Loading(
        lifecycleOwner: LifecycleOwner
    ) : LoadingDelegate(lifecycleOwner) {
        override fun onLoadingChanged(loading: Boolean) {
            this@HcFilePartView.setLoading(loading)
        }

        override fun onProgress(percents: Float) {
            binding.hcIconContainer.setProgress(percents)
        }

        override fun onComplete(success: Boolean) {
            super.onComplete(success)

            // This runs after the base handling whether or not the load succeeded, and the
            // listener decides what to do with the part.
            innerListener?.onPartRemoveRequested(this@HcFilePartView, success)
        }
    }

}
