/*
 * An EditText that accepts images committed by the keyboard and hands them to a Listener.
 * onCreateInputConnection advertises image MIME types and wraps the connection so commits reach
 * the companion's onCommitContent. That method requests read permission when flagged, then calls
 * handleCommitContent, which delivers either a link string or an SUri.
 */
package com.synevik.library.utils.views.edit_text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.synevik.library.utils.uri.SUri

class RichEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Null until setListener is called; while null, committed content is dropped, yet
     * onCommitContent still returns true.
     */
    private var listener: Listener? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val editText = this
        val ic = super.onCreateInputConnection(outAttrs)

        return try {
            EditorInfoCompat.setContentMimeTypes(outAttrs, arrayOf("image/gif", "image/*", "image/jpg", "image/png"))

            val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
                onCommitContent(editText, inputContentInfo, flags, opts)
            }

            // If super returned null, ic!! throws, and the catch returns that null, so no
            // content-commit wrapper is installed.
            InputConnectionCompat.createWrapper(ic!!, outAttrs, callback)
        } catch (ex: Exception) {
            ic
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setStopTypingDelay(stopTypingDelay: Long) {
    }

    interface Listener {

        fun onUriStringReceived(uriString: String)

        fun onUriReceived(uri: SUri)

    }

    companion object {

        /**
         * Returns true to tell the keyboard the content was consumed, and false only when
         * requestPermission throws.
         */
        private fun onCommitContent(editText: RichEditText, inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
            // True when the grant-read bit is set in flags; on API 25 (N_MR1) and later this
            // triggers requestPermission before the URI is handed on.
            val lacksPermission = (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && lacksPermission) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return false // return false if failed
                }

            }

            // return true if succeeded
            editText.handleCommitContent(inputContentInfo)
            return true
        }

    }

    /**
     * A non-blank link URI wins and only its string is delivered; a null or blank link falls
     * through to wrapping contentUri in SUri.
     */
    private fun handleCommitContent(inputContentInfo: InputContentInfoCompat) {
        val fromLink = inputContentInfo.linkUri?.toString()
        if (!fromLink.isNullOrBlank()) {
            listener?.onUriStringReceived(fromLink)
            return
        }

        listener?.onUriReceived(SUri(context, inputContentInfo.contentUri))
    }

}
