/*
 * Queries the device's external MediaStore for images and videos, newest by date added first,
 * capped at maxFilesCount. The query runs on the IO dispatcher, and the result is published
 * through loadingState as Loading, Loaded or Error, each tagged "media". Videos become VideoFile
 * with their duration and content uri as thumbnail; images become plain MediaFile. config() never
 * restricts the file types.
 */
package com.synevik.library.ui.screens.file_picker

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.utils.uri.SUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The picker's recent photos and videos (MediaStore, newest first) and the file types it offers. */
internal class PhotoVideoPickerViewModel(
    context: Context,
    repository: Repository,
    private val maxFilesCount: Int = 30
) : BaseViewModel(context, repository) {

    /** What the file picker may choose; null is any type. */
    class Config(val fileMimeTypes: List<String>?)

    private val state = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> get() = state

    fun config() = Config(null)

    fun load() {
        // Loading is set before the coroutine starts, so an observer can show progress at once.
        state.value = LoadingState.Loading("media")
        launch {
            try {
                // Only the query runs on Dispatchers.IO; the LiveData is set after withContext
                // returns to the launching context. Any exception from the query ends in Error
                // with its message.
                state.value = LoadingState.Loaded(withContext(Dispatchers.IO) { queryMedia() }, "media")
            } catch (e: Exception) {
                state.value = LoadingState.Error("media", e.message)
            }
        }
    }

    /**
     * The cursor is read by index in projection order: 0 is _ID, 1 is MEDIA_TYPE and 2 is
     * DURATION.
     */
    private fun queryMedia(): List<MediaFile> {
        val files = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Video.VideoColumns.DURATION
        )
        val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
        val args = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
        val result = mutableListOf<MediaFile>()
        // A null cursor leaves the list empty, and use closes the cursor. The loop stops once the
        // cap is reached; with the default of 30, the cursor moves to a 31st row but that row is
        // never added.
        context.contentResolver.query(files, projection, selection, args, "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")?.use { c ->
            while (c.moveToNext() && result.size < maxFilesCount) {
                val id = c.getLong(0)
                // Any row not marked as video is taken as an image, because the selection admits
                // only those two types.
                result += if (c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                    // The same content uri serves as both the file's SUri and its thumbnail
                    // source. DURATION is read as milliseconds.
                    VideoFile(SUri(context, uri.toString()), uri, c.getLong(2))
                } else {
                    MediaFile(SUri(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString()))
                }
            }
        }
        return result
    }
}
