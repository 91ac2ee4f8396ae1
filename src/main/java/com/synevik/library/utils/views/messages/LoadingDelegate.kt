package com.synevik.library.utils.views.messages

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.synevik.library.repository.remote.messages.UploadWarden
import com.synevik.library.repository.remote.messages.UploadWarden.FileDownloadProgressState
import com.synevik.library.utils.koinInstance
import com.synevik.library.utils.uri.SUri
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A part view that shows whether its content is still loading. */
interface ProgressListener {
    fun setLoading(loading: Boolean)
}

/**
 * Follows the upload of one file through UploadWarden.progress: progress while it runs, then the
 * end, success or not. Collecting stops while the view is detached.
 */
abstract class LoadingDelegate(private val lifecycleOwner: LifecycleOwner) {

    private val warden: UploadWarden by lazy { koinInstance().get() }
    private var path: String? = null
    private var job: Job? = null

    fun start(uri: SUri?) {
        path = uri?.toUri()?.toString()
        val path = path ?: return onLoadingChanged(false)
        onLoadingChanged(warden.isInProgress(path))
        collect()
    }

    fun cancel() {
        path?.let(warden::cancelUpload)
    }

    fun onViewAttached() {
        if (job == null) collect()
    }

    fun onViewDetached() {
        job?.cancel()
        job = null
    }

    private fun collect() {
        val path = path ?: return
        job?.cancel()
        job = lifecycleOwner.lifecycleScope.launch {
            warden.progress.collect { state ->
                if (state.uriPath != path) return@collect
                when (state) {
                    is FileDownloadProgressState.ProgressUpload -> onProgress(state.progress)
                    is FileDownloadProgressState.SuccessLoad -> onComplete(true)
                    is FileDownloadProgressState.FailedLoad -> onComplete(false)
                    else -> Unit
                }
            }
        }
    }

    abstract fun onLoadingChanged(loading: Boolean)

    abstract fun onProgress(percents: Float)

    open fun onComplete(success: Boolean) {
        onLoadingChanged(false)
        onViewDetached()
    }
}
