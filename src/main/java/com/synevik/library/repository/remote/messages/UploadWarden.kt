/*
 * Runs a batch file upload through WorkManager and reports each file's progress and outcome on a
 * shared flow. upload enqueues the worker, maps every file's uri path to the work id and suspends.
 * Meanwhile a LiveData observer bound to the caller's lifecycle turns each WorkInfo update into
 * progress, success or failure events, then resumes or fails the coroutine. cancelUpload and
 * isInProgress read the same path map, so a path counts as in progress from enqueue until a
 * terminal update or a cancel removes it.
 */
package com.synevik.library.repository.remote.messages

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.synevik.library.utils.extensions.FileUploadException
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.upload_download.UploadWorker
import com.synevik.library.utils.uri.SUri
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class UploadWarden(
    private val context: Context,
    private val logger: HcLogger
) {

    /**
     * Events carry the file's uri path so collectors can match them to items. FailedLoad.canRetry
     * is true only when cancelUpload emits it; failures reported by the work use false.
     */
    sealed class FileDownloadProgressState {
        abstract val uriPath: String

        class ProgressDownload private constructor() : FileDownloadProgressState() {

            var progress: Float = 0f
                private set
            override lateinit var uriPath: String
                private set
        }

        class ProgressUpload(override val uriPath: String, val progress: Float) : FileDownloadProgressState()

        class SuccessLoad(override val uriPath: String) : FileDownloadProgressState()
        class FailedLoad(override val uriPath: String, val canRetry: Boolean) : FileDownloadProgressState()
    }

    /**
     * No replay, so collectors only see events emitted after they subscribe. The buffer lets
     * cancelUpload's tryEmit reach them.
     */
    private val progressFlow = MutableSharedFlow<FileDownloadProgressState>(extraBufferCapacity = 64)
    val progress = progressFlow.asSharedFlow()

    // Uri path of a file mapped to the id of the work handling it
    private val uploads = mutableMapOf<String, UUID>()
    private val downloads = mutableMapOf<String, UUID>()

    /**
     * Suspends until the upload work fails or is cancelled, throwing FileUploadException, or
     * produces output, returning its "files" array, or an empty list if that array is absent.
     */
    suspend fun upload(lifecycleOwner: LifecycleOwner, listForUpload: List<SUri>, chatId: Int, cid: String): List<String> {
        // The observer can fire many times, so every resume below is guarded by isActive, because
        // resuming a continuation twice throws.
        return suspendCancellableCoroutine { continuation ->
            val workId = UploadWorker.enqueue(context, listForUpload, cid, chatId)

            val workInfoLiveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId)
            workInfoLiveData.observe(lifecycleOwner, { workInfo ->
                val outputData = workInfo.outputData
                val keyValueMap = outputData.keyValueMap
                // The work's output names no single path: it reports the batch ("files" = the paths uploaded).
                val paths = listForUpload.map { it.toUri().toString() }

                // Both terminal failure states fail every file in the batch at once, since one
                // work request handles them all.
                if (workInfo.state == WorkInfo.State.FAILED || workInfo.state == WorkInfo.State.CANCELLED) {
                    paths.forEach { path ->
                        lifecycleOwner.lifecycleScope.launch { progressFlow.emit(FileDownloadProgressState.FailedLoad(path, false)) }
                        uploads.remove(path)
                    }
                    // Detaching here stops later WorkInfo updates from emitting events for a
                    // finished batch.
                    workInfoLiveData.removeObservers(lifecycleOwner)

                    if (continuation.isActive) {
                        continuation.resumeWithException(FileUploadException("error_open_file"))
                    }
                // Output data stays empty until the work has finished
                } else if (keyValueMap.isEmpty()) {
                    showProgress(lifecycleOwner, workInfo.progress)
                } else {
                    // Example: batch a, b, c with "files" = [a, c] gives SuccessLoad for a and c,
                    // FailedLoad(b, false), and resumes with [a, c].
                    val filesPath = outputData.getStringArray("files")?.toList() ?: listOf()
                    // A file of the batch that is not among the uploaded ones failed.
                    paths.forEach { path ->
                        val state = if (path in filesPath) FileDownloadProgressState.SuccessLoad(path)
                        else FileDownloadProgressState.FailedLoad(path, false)
                        lifecycleOwner.lifecycleScope.launch { progressFlow.emit(state) }
                        uploads.remove(path)
                    }
                    workInfoLiveData.removeObservers(lifecycleOwner)

                    if (continuation.isActive) {
                        continuation.resume(filesPath)
                    }
                }
            })

            // All paths of the batch share one work id, so cancelling any of them reaches the
            // whole batch.
            listForUpload.forEach {
                uploads[it.toUri().toString()] = workId
            }
        }
    }

    fun cancelUpload(uriPath: String) {
        val workerId = uploads[uriPath]

        if (workerId != null) {
            // This cancels the shared work, so the other files of the batch end too. The
            // observer's CANCELLED branch then emits their failures and removes them from the map.
            WorkManager.getInstance(context).cancelWorkById(workerId)
            progressFlow.tryEmit(FileDownloadProgressState.FailedLoad(uriPath, true))

            uploads.remove(uriPath)
        } else {
            logger.log("HCMessagesSender", "Upload worker not found")
        }
    }

    /**
     * A path stays true from enqueue until a terminal update or cancelUpload removes its entry.
     */
    fun isInProgress(path: String): Boolean = uploads[path] != null || downloads[path] != null

    private fun showProgress(lifecycleOwner: LifecycleOwner, data: Data) {
        lifecycleOwner.lifecycleScope.launch {
            // Progress data without a "path" key, for example the empty Data before the worker
            // reports anything, produces no event.
            val path = data.getString("path") ?: return@launch
            val progress = data.getFloat("progress", 0f)

            progressFlow.emit(FileDownloadProgressState.ProgressUpload(path, progress))
            logger.log("HCMessagesSender", "Progress: $progress")
        }
    }
}
