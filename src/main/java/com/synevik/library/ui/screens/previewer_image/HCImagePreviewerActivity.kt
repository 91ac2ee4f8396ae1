/*
 * Shows one chat image full screen from a PreviewerModel that start puts in the intent. A local
 * copy (fileUri, else uri) is loaded in preference to the remote url. Sharing is offered only when
 * the model allows it and such a local copy exists.
 */
package com.synevik.library.ui.screens.previewer_image

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import coil.load
import com.synevik.library.R
import com.synevik.library.ui.models.preview.PreviewerModel
import com.synevik.library.utils.extensions.formatTime
import com.synevik.library.utils.extensions.shareFile

/** A chat image on the whole screen, with its author, date and (when allowed) a share button. */
internal class HCImagePreviewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.SyneVikTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hc_image_previewer)
        // Without a model there is nothing to show, so the activity finishes at once.
        val model = intent.getParcelableExtra<PreviewerModel>(EXTRA_MODEL) ?: return finish()

        findViewById<TextView>(R.id.hc_previewer_title).text = model.title
        findViewById<TextView>(R.id.hc_previewer_date).apply {
            // A date of 0 or less means none is known, and the label is left empty.
            text = if (model.date > 0) model.date.formatTime("dd.MM.yyyy HH:mm") else null
        }
        val local = model.fileUri?.toUri() ?: model.uri
        findViewById<ImageView>(R.id.hc_previewer_image).apply { if (local != null) load(local) else load(model.url) }
        findViewById<View>(R.id.hc_previewer_close).setOnClickListener { finish() }
        findViewById<View>(R.id.hc_previewer_share).apply {
            visibility = if (model.isShareable && local != null) View.VISIBLE else View.GONE
            // The mime type comes from the content resolver, falling back to any image type when
            // the resolver can't tell.
            setOnClickListener { local?.let { shareFile(it, mimeType = contentResolver.getType(it) ?: "image/*") } }
        }
    }

    companion object {
        private const val EXTRA_MODEL = "model"

        fun start(context: Context, model: PreviewerModel) {
            context.startActivity(Intent(context, HCImagePreviewerActivity::class.java).putExtra(EXTRA_MODEL, model))
        }
    }
}
