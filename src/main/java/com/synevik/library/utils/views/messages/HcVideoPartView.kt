/*
 * Shows a video part as a preview image with a text label and forwards clicks and long presses to
 * the host. On construction it asks the listener to load a preview model for videoUrl; the
 * callback stores the model and fills the preview with either a generated placeholder bitmap or
 * the thumbnail and title. Clicks send whatever model is stored at that moment, which is null
 * before loading finishes or when no listener was given.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.databinding.LayoutHcPartVideoBinding
import com.synevik.library.utils.extensions.createTextBitmap
import com.synevik.library.utils.extensions.getColorCompat
import com.synevik.library.utils.extensions.getDimensionPx
import com.synevik.library.utils.extensions.loadUrl
import com.synevik.library.utils.extensions.showAnimated
import com.synevik.library.utils.image.ImageContainerHolder
import com.synevik.library.utils.theme_controller.HcColorDelegate
import com.synevik.library.utils.theme_controller.ThemeController

class HcVideoPartView(
    context: Context,
    private val videoUrl: String,
    private val textSize: Float,
    private val listener: HcMessageView.Listener?
) : FrameLayout(context),
    ImageContainerHolder,
    ThemeController.Listener {

    /**
     * Null until the load callback runs, and reset to null if the host returns none.
     */
    var videoPreviewModel: VideoPreviewModel? = null

    private val binding: LayoutHcPartVideoBinding =
        LayoutHcPartVideoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupViews()
    }

    override fun applyTheme(themeController: ThemeController) {
    }

    private fun setupViews() {
        // With a null listener no preview is requested and the image keeps its layout content.
        listener?.loadVideoPreview(videoUrl) { model ->
            this.videoPreviewModel = model
            // A null model stops here, leaving the image and label untouched.
            model ?: return@loadVideoPreview
            // The preview is shown as the placeholder when its title equals string resource hc_not_found.
            updateInfo(this, model.linkToPlay, model.thumbnailUrl, model.videoTitle,
                model.videoTitle == context.getString(R.string.hc_not_found))
        }
        with(binding.hcText) {
            // 0 means no size was given, so the layout's own size stays.
            if (textSize != 0f) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
        setOnClickListener { handleClick(this, it) }
        setOnLongClickListener { view -> handleLongClick(this, view) }
    }

    private fun handleClick(videoPart: HcVideoPartView, view: View?) {
        videoPart.listener?.onVideoClick(videoPart.videoPreviewModel)
    }

    /**
     * The caller passes linkToPlay, thumbnailUrl and videoTitle in this order, so durationText
     * holds the play link and duration holds the title.
     */
    private fun updateInfo(
        view: HcVideoPartView,
        durationText: String?,
        previewUrl: String?,
        duration : String?,
        isAddition: Boolean
    ) {
        view.updatePreview(durationText, previewUrl, duration, isAddition)
    }

    private fun updatePreview(
        durationText: String?,
        previewUrl: String?,
        duration: String?,
        isAddition: Boolean
    ) {
        // Example: a model with a play link and a title other than hc_not_found takes the else
        // branch, showing the title and loading thumbnailUrl.
        if (isAddition || durationText == null) {
            // Placeholder picture with "404" text when no preview is available
            val bitmap = "404".createTextBitmap(
                HcColorDelegate.PLACEHOLDER_TEXT_COLOR,
                context.getColorCompat(android.R.color.black),
                context.getDimensionPx(R.dimen.hc_video_placeholder_text_size),
                context.getDimensionPx(R.dimen.hc_video_placeholder_size)
            )
            binding.hcImage.setImageBitmap(bitmap)
        } else {
            with(binding.hcText) {
                text = duration
                // The label fades in over 200 ms only when it is not yet visible; otherwise only
                // its text changes.
                if (visibility != VISIBLE) {
                    showAnimated(200L)
                }
            }
            binding.hcImage.loadUrl(previewUrl)
        }
    }

    private fun handleLongClick(videoPart: HcVideoPartView, view: View?): Boolean {
        // Returning true consumes the long press so it is not handled further.
        videoPart.listener?.onLongPress()
        return true
    }
}
