/*
 * Backs a RecyclerView that lists media files for picking, with a camera tile ahead of them at
 * position 0. Callers fill it through setItems, which clears the list and then prepends an empty
 * MediaFile placeholder, while clearItems and addItems send range notifications so the view
 * updates in place. View types come straight from positions: position 0 inflates the camera layout
 * bound by CameraHolder with ThemeController colors, and every other position inflates the media
 * layout bound by Holder. Holder loads an image through Coil and shows a duration badge for
 * videos, and taps on either tile are passed back through Listener.
 */
package com.synevik.library.ui.screens.file_picker.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import coil.imageLoader
import coil.request.ImageRequest
import com.synevik.library.R
import com.synevik.library.databinding.ItemHcMediaCameraLayoutBinding
import com.synevik.library.databinding.ItemHcMediaLayoutBinding
import com.synevik.library.ui.screens.file_picker.MediaFile
import com.synevik.library.ui.screens.file_picker.VideoFile
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.getColorCompat
import com.synevik.library.utils.extensions.makeDarker
import com.synevik.library.utils.theme_controller.ThemeController
import androidx.recyclerview.widget.RecyclerView
import top.defaults.drawabletoolbox.DrawableBuilder

internal class MediaAdapter(
    private val themeController: ThemeController,
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list. Index 0 holds the camera placeholder when filled via setItems, so media files
     * start at index 1.
     */
    private val items = arrayListOf<MediaFile>()

    fun clearItems() {
        // The count is read before clearing because itemCount reads items.size, which would be 0
        // afterwards. With 4 items this removes positions 0 to 3. An empty list notifies a range
        // of 0.
        val count = itemCount
        items.clear()
        notifyItemRangeRemoved(0, count)
    }

    fun addItems(data: List<MediaFile>) {
        // The old size is the insertion start. With 5 items, adding 3 notifies an insert at
        // position 5 with a count of 3.
        val count = itemCount
        items.addAll(data)
        notifyItemRangeInserted(count, data.size)
    }

    fun setItems(data: List<MediaFile>) {
        clearItems()
        // The first entry is an empty placeholder shown as the camera tile
        addItems(listOf(MediaFile()) + data)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType returns the position, so only position 0 yields type 0 and the camera
        // layout. Any other value, such as 3 for position 3, gets the media layout.
        return if (viewType == 0) {
            val binding = ItemHcMediaCameraLayoutBinding.inflate(inflater, parent, false)
            CameraHolder(binding)
        } else {
            val binding = ItemHcMediaLayoutBinding.inflate(inflater, parent, false)
            Holder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder at position 0 is never handed to Holder. CameraHolder binds from the
        // theme and listener only.
        when (holder) {
            is Holder -> {
                holder.bind(items[position], listener)
            }
            is CameraHolder -> {
                holder.bind(themeController, listener)
            }
        }
    }

    /**
     * The position is used as the view type, so the type is 0 only for the first row.
     */
    override fun getItemViewType(position: Int) = position

    class Holder(
        private val binding: ItemHcMediaLayoutBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MediaFile, listener: Listener) {
            // Video files load their thumbnail. Other files load item.uri converted with toUri,
            // and a null uri passes null as the request data.
            val isVideo = item is VideoFile
            if (isVideo) {
                binding.ivPhoto.apply {
                    val request = ImageRequest.Builder(context)
                        .data((item as VideoFile).thumbnail)
                        .target(this)
                        .build()
                    context.imageLoader.enqueue(request)
                }
            } else {
                binding.ivPhoto.apply {
                    val request = ImageRequest.Builder(context)
                        .data(item.uri?.toUri())
                        .target(this)
                        .build()
                    context.imageLoader.enqueue(request)
                }
            }

            binding.duration.isVisible = isVideo
            // The VideoFile cast below is reached only when isVideo set the badge visible. A new
            // rounded 8dp background is built on every bind.
            if (binding.duration.isVisible) {
                binding.duration.text = (item as VideoFile).formattedDuration
                binding.duration.background = DrawableBuilder()
                    .rectangle()
                    .cornerRadius(binding.root.context.dpToPx(8))
                    .solidColor(
                        binding.root.context.getColorCompat(R.color.hc_video_duration_background).makeDarker(
                            0.5f
                        )
                    )
                    .build()
            }

            // The listener is reset on each bind, so a recycled view reports the item it currently
            // shows.
            binding.root.setOnClickListener {
                listener.onMediaClick(item)
            }
        }
    }

    class CameraHolder(
        private val binding: ItemHcMediaCameraLayoutBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(themeController: ThemeController, listener: Listener) = with(binding) {
            val primary = themeController.getColor("mainColor")
            val backgroundMedia =
                themeController.getColor("messageArea.messageMenuBackgroundColor").contrastTextColor()

            // With the primary color on, the icon gets a filled primary box with a contrasting
            // stroke. Otherwise it gets an unfilled 1dp outline in the contrast of the menu
            // background color.
            icon.background = if (themeController.usePrimaryColor()) {
                DrawableBuilder()
                    .rectangle()
                    .solidColor(primary)
                    .strokeColor(primary.contrastTextColor())
                    .cornerRadius(root.context.dpToPx(12))
                    .build()
            } else {
                DrawableBuilder()
                    .rectangle()
                    .strokeColor(backgroundMedia)
                    .strokeWidth(root.context.dpToPx(1))
                    .cornerRadius(root.context.dpToPx(12))
                    .build()
            }

            // The tint follows the same branch as the background, so the glyph contrasts with
            // whichever box was drawn.
            val iconColor = if (themeController.usePrimaryColor()) {
                primary.contrastTextColor()
            } else {
                backgroundMedia
            }
            // SRC_IN keeps the icon's shape and replaces its pixels with iconColor.
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)

            root.setOnClickListener {
                listener.onCameraClick()
            }
        }
    }

    /**
     * Receives taps from both holder kinds. onMediaClick gets the MediaFile bound to the tapped
     * row.
     */
    interface Listener {
        fun onMediaClick(file: MediaFile)

        fun onCameraClick()
    }

    companion object {
    }
}
