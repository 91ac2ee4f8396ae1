/*
 * Uploads a batch of files in the background through WorkManager and records each outcome in the
 * local files table. enqueue packs the content paths, cid and chatId into the work input. doWork
 * rebuilds SUri objects from every "path"-prefixed key and passes them to startUpload, which runs
 * uploadUri for each file concurrently and merges the per-file Results into one. uploadUri skips
 * files the table already marks as uploaded with the same size; otherwise it marks the row
 * UPLOADING, sends the bytes as a multipart part while reporting progress, then stores UPLOADED or
 * ERROR.
 */
package com.synevik.library.utils.upload_download

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.synevik.library.repository.remote.RemoteRepository
import com.synevik.library.repository.storage.database.dao.FilesDao
import com.synevik.library.repository.storage.database.models.chat.files.DFile
import com.synevik.library.utils.koinInstance
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.uri.SUri
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import kotlin.io.readBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class UploadWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    /**
     * Koin lookups for the injected fields below go through koinInstance() instead of the default
     * global context. The fields are lazy, so they resolve on first use during doWork.
     */
    override fun getKoin(): Koin = koinInstance()

    private val remoteRepository: RemoteRepository by inject()
    private val filesDao: FilesDao by inject()

    private val logger: HcLogger by inject()

    companion object {
        // Input keys are "cid", "chatId" and "path0".."pathN" in the order of uris, each path
        // stored as a string. doWork reads a missing or null chatId back as -1 through getInt's
        // default. Returns the request id so callers can observe this work.
        fun enqueue(context: Context, uris: List<SUri>, cid: String, chatId: Int?): UUID {
            val dataMap = mutableMapOf<String, Any?>()
            dataMap["cid"] = cid
            dataMap["chatId"] = chatId
            uris.forEachIndexed { index, sUri ->
                dataMap["path" + index] = sUri.path().toString()
            }
            val data =
                Data(dataMap)
            val work = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setInputData(data)
                .build()
            WorkManager.getInstance(context).enqueue(work).result
            return work.id
        }
    }

    override suspend fun doWork(): Result {
        val uris = mutableListOf<SUri>()
        val entries = inputData.keyValueMap.entries
        // The per-entry list holds at most one path, so this loop amounts to a filter on the
        // "path" key prefix. Keys such as cid and chatId are skipped.
        for (entry in entries) {
            val paths = mutableListOf<String>()
            if (entry.key.startsWith("path")) {
                paths.add(entry.value.toString())
            }
            paths.getOrNull(0)?.let { path ->
                SUri(appContext, path)
            }?.let {
                uris.add(it)
            }
        }
        // chatId falls back to -1 when absent, so startUpload receives a non-null value here.
        return startUpload(uris.toList(), inputData.getString("cid"), inputData.getInt("chatId", -1))
    }

    private suspend fun startUpload(uris: List<SUri>, cid: String?, chatId: Int?): Result {
        return coroutineScope {
            // Every file uploads in its own async child, and awaitAll waits for all of them.
            // uploadUri catches Exception and reports errors as Result.failure, so one bad file
            // does not cancel the others.
            val results = uris.map { uri -> async { uploadUri(uri, chatId, cid) } }.awaitAll()
            val failures = results.filterIsInstance<Result.Failure>()
            val successes = results.filterIsInstance<Result.Success>()
            // Only successful results that carry a "path" are counted, and these paths form the
            // "files" array of the combined result.
            val paths = successes.mapNotNull { it.outputData.getString("path") }.toTypedArray()
            // Branch order matters: having no successful path, including an empty uris list, fails
            // the whole work, and having no failures succeeds. A mixed outcome still succeeds but
            // adds a message listing each failure. For example, two of three files uploaded gives
            // a files array of size 2 plus one failure line.
            when {
                paths.isEmpty() -> {
                    Result.failure(
                        workDataOf("message" to "Failed to upload all files")
                    )
                }
                failures.isEmpty() -> {
                    Result.success(workDataOf("files" to paths))
                }
                failures.size == results.size -> {
                    val message = failures.joinToString("\n - ") { it.outputData.getString("message") ?: "" }
                    Result.failure(
                        workDataOf("message" to "Failed to upload all files\n - $message")
                    )
                }
                else -> {
                    val message = failures.joinToString("\n - ") { it.outputData.getString("message") ?: "" }
                    Result.success(
                        workDataOf("files" to paths, "message" to "Failed to upload some files\n - $message")
                    )
                }
            }
        }
    }

    /**
     * Returns Result.success with the file's metadata keyed by chatId, cid, url, cdnName, size,
     * mimeType and path, or Result.failure with path, chatId and the error message. Upload errors
     * never escape as exceptions because the catch below handles every Exception.
     */
    private suspend fun uploadUri(uri: SUri, chatId: Int?, cid: String?): Result {
        return coroutineScope {
            val findFile = filesDao.getFile(uri.path().toString())

            // A stored file of the same size that finished uploading is treated as already uploaded
            // (UploadFileHandler stores each file as PENDING before the work starts).
            if (findFile != null && findFile.status == DFile.Status.UPLOADED && findFile.size == uri.size()) {
                logger.debug("HCLog", "File already uploaded: ${findFile.url}")
                return@coroutineScope Result.success(
                    Data.Builder()
                        .putInt("chatId", chatId ?: -1)
                        .putString("cid", cid)
                        .putString("originalFilename", findFile.originalFilename)
                        .putString("url", findFile.url)
                        .putString("resourceType", findFile.mimeType)
                        .putString("format", findFile.mimeType)
                        .putString("cdnName", findFile.cdnName)
                        .putLong("size", findFile.size)
                        .putString("mimeType", findFile.mimeType)
                        .putString("path", uri.path().toString())
                        .build()
                )
            }
            // The row is marked before the file is read, so the table shows work in progress. Any
            // later exception switches it to ERROR.
            filesDao.updateStatus(uri.path().toString(), DFile.Status.UPLOADING)

            try {
                // The whole file is read into memory. A null stream from the resolver becomes an
                // IllegalStateException, which the catch below turns into a failure.
                val bytes = appContext.contentResolver
                    .openInputStream(uri.path())
                    ?.use { it.readBytes() }
                    ?: error("Can't read file")
                // Progress arrives as a fraction and is stored as a percentage, so 0.25 becomes
                // 25. Each update is launched in this coroutineScope, so uploadUri returns only
                // after those setProgress calls finish.
                val part = createPart(uri.fileName() ?: "", uri.mimeType(), bytes) { progress ->
                    launch {
                        setProgress(
                            workDataOf(
                                "progress" to progress * 100,
                                "path" to uri.path().toString(),
                                "chatId" to chatId
                            )
                        )
                    }
                }
                val res = this@UploadWorker.remoteRepository.uploadFile(part)
                // The server's name is URL-decoded to undo the encoding applied in createPart. If
                // decoding throws, the raw name is kept.
                val fileName = withContext(Dispatchers.IO) {
                    try {
                        URLDecoder.decode(res.fileName, "UTF-8")
                    } catch (ex: Exception) {
                        res.fileName
                    }
                }
                val fileSize = res.size ?: 0L
                // Unlike the early-return branch, this output takes format from the server and has
                // no resourceType key.
                val response = Data.Builder()
                    .putInt("chatId", chatId ?: -1)
                    .putString("cid", cid)
                    .putString("originalFilename", fileName)
                    .putString("url", res.url)
                    .putString("format", res.format)
                    .putString("cdnName", res.cdnName)
                    .putLong("size", fileSize)
                    .putString("mimeType", uri.mimeType())
                    .putString("path", uri.path().toString())
                    .build()
                // An existing row is updated in place with the server's cdnName and url. Without
                // one, a new UPLOADED row is inserted, using empty strings and 0 for absent server
                // values.
                filesDao.getFile(uri.path().toString())?.let {
                    filesDao.update(
                        it.copy(
                            cdnName = res.cdnName ?: "",
                            url = res.url ?: "",
                            status = DFile.Status.UPLOADED
                        )
                    )
                } ?: run {
                    filesDao.insert(
                        DFile(
                            uri.path().toString(),
                            fileName ?: "",
                            res.cdnName ?: "",
                            res.size ?: 0L,
                            res.url ?: "",
                            uri.mimeType(),
                            DFile.Status.UPLOADED
                        )
                    )
                }
                Result.success(response)
            } catch (e: Exception) {
                logger.error("HCLog", "Upload error: ${e.localizedMessage}")
                e.printStackTrace()
                filesDao.updateStatus(uri.path().toString(), DFile.Status.ERROR)
                // The failure output keeps path and chatId so an observer can tell which file
                // failed.
                Result.failure(
                    workDataOf(
                        "path" to uri.path().toString(),
                        "chatId" to chatId,
                        "message" to e.localizedMessage
                    )
                )
            }
        }
    }

    private fun createPart(
        fileName: String,
        mimeType: String,
        bytes: ByteArray,
        onProgress: (progress: Float) -> Unit
    ): MultipartBody.Part {
        val formData = createProgressRequestBody(mimeType, bytes, onProgress)
        // The name is URL-encoded as UTF-8 before going into the multipart header, and an unknown
        // name is sent as an empty string.
        val encodedFileName = URLEncoder.encode(fileName, "utf-8")
        return MultipartBody.Part.createFormData(
            "file",
            encodedFileName,
            formData
        )
    }

    private fun createRequestBody(mimeType: String, bytes: ByteArray): RequestBody =
        bytes.toRequestBody(mimeType.toMediaType())

    private fun createProgressRequestBody(
        mimeType: String,
        bytes: ByteArray,
        onProgress: (progress: Float) -> Unit
    ): RequestBody {
        val requestBody = createRequestBody(mimeType, bytes)
        return CountingRequestBody(requestBody) { written, all ->
            logger.debug("WRITE_PROGRESS", "written: $written length: $all")
            // Multiplying by 1f forces floating-point division, so 512 written of 2048 gives 0.25
            // instead of integer 0.
            val progress = 1f * written / all
            logger.debug("WRITE_PROGRESS", "progress: $progress")
            onProgress(progress)
        }
    }

    /**
     * Calls worker with count, count-1, ..., 0 and waits delay ms after every call, the last one
     * included. A count of 3 gives four calls and four delays, and a negative count gives none.
     */
    internal suspend fun countdown(count: Int, delay: Long, worker: (Int) -> Unit) {
        for (i in count downTo 0) {
            worker(i)
            delay(delay)
        }
    }
}
