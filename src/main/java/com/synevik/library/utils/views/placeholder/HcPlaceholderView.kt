/*
 * Shows a placeholder overlay with an optional icon, a title and a subtitle for empty or message
 * states, plus a progress indicator for loading. `showTitle` and `showText`, and the resource-id
 * wrappers that resolve strings and delegate to them, make the container visible and stop the
 * progress animation. `hide` stops the animation and hides the container.
 * `showPlaceholderProgress` and `setLoading` hide the container and show or hide the progress view
 * instead. `applyTheme` derives the accent colour for the icon and progress and a contrasting
 * colour for the text. While the view is attached, a global layout listener copies the height it
 * reports onto both the container and the content.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams

import com.synevik.library.databinding.LayoutDataPlaceholderBinding
import com.synevik.library.utils.GlobalLayoutListener
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.theme_controller.ThemeController

internal class HcPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ThemeController.Listener {
    /**
     * Inflates with attach set to true, so the placeholder layout becomes a child of this
     * FrameLayout.
     */
    private val binding: LayoutDataPlaceholderBinding =
        LayoutDataPlaceholderBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    private val layoutListener = GlobalLayoutListener()

    private var loading: Boolean = false

    init {
        // Starts with the progress indicator not animating until `setProgressAnimating(true)` is
        // called.
        binding.placeholderProgress.stopAnimating()
    }

    fun setPlaceholderColor(@ColorInt color: Int) {
        binding.placeholdersTitle.setTextColor(color)
        binding.placeholdersSubtitle.setTextColor(color)
    }

    fun setProgressColor(@ColorInt color: Int) {
        binding.placeholderProgress.setIndicatorColor(color)
    }

    fun setIconTint(color: Int) {
        // `SRC_IN` keeps the icon's shape and alpha but replaces its colours with the tint.
        binding.placeholderIcon.setColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
    }

    fun showResources(titleRes: Int, subtitleRes: Int, iconRes: Int?) {
        val title = context.getString(titleRes)
        val subtitle = context.getString(subtitleRes)

        showTitle(title, subtitle, iconRes)
    }

    fun showTextRes(textRes: Int, iconRes: Int? = null) {
        val text = context.getString(textRes)
        showText(text, iconRes)
    }

    fun showTitle(title: CharSequence, subtitle: CharSequence?, iconRes: Int?) {
        binding.placeholderContainer.visibility = View.VISIBLE
        // A null, empty or whitespace-only subtitle hides the subtitle view; the text is still
        // assigned further down.
        binding.placeholdersSubtitle.visibility =
            if (subtitle.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        binding.placeholderProgress.stopAnimating()

        binding.placeholderIcon.visibility =
            if (iconRes == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The image is replaced only when an id is given; with null, the old image stays in the
        // view but is hidden.
        if (iconRes != null) {
            binding.placeholderIcon.setImageResource(iconRes)
        }

        binding.placeholdersTitle.text = title
        binding.placeholdersSubtitle.text = subtitle
    }

    fun showText(text: CharSequence, iconRes: Int?) {
        binding.placeholderContainer.visibility = View.VISIBLE
        // `showText` always hides the subtitle and leaves its previous text untouched.
        binding.placeholdersSubtitle.visibility = View.GONE
        binding.placeholderProgress.stopAnimating()

        binding.placeholderIcon.visibility =
            if (iconRes == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        if (iconRes != null) {
            binding.placeholderIcon.setImageResource(iconRes)
        }

        binding.placeholdersTitle.text = text
    }

    fun hide() {
        binding.placeholderProgress.stopAnimating()
        // `isGone = true` sets visibility to `GONE`, so the container also takes no layout space.
        binding.placeholderContainer.isGone = true
    }

    fun setProgressAnimating(isAnimating: Boolean = true) {
        if (isAnimating) binding.placeholderProgress.startAnimating()
        else binding.placeholderProgress.stopAnimating()
    }

    fun showPlaceholderProgress(isShown: Boolean = true) {
        // Hides the message container whichever way `isShown` goes, so passing false leaves
        // neither the message nor the progress shown.
        binding.placeholderContainer.isGone = true
        if (isShown) binding.placeholderProgress.show()
        else binding.placeholderProgress.hide()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        // For example, `setLoading(true)` hides the container and shows the progress, and
        // `setLoading(false)` hides both.
        if (loading) {
            showPlaceholderProgress(true)
        } else {
            showPlaceholderProgress(false)
        }
    }

    override fun applyTheme(themeController: ThemeController) {
        // Both the accent colour and the text colour are derived from this single background
        // colour.
        val backgroundColor = themeController.getColor("chatArea.backgroundColor")
        val accentColor = themeController.getAccentColor(backgroundColor)
        setProgressColor(accentColor)
        setIconTint(accentColor)
        setPlaceholderColor(backgroundColor.contrastTextColor())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registered on each attach and removed in `onDetachedFromWindow`, so it is active only
        // while the view is in a window; `it` is the height the listener reports.
        layoutListener.attach(this) {
            binding.placeholderContainer.updateLayoutParams<ViewGroup.LayoutParams> { height = it }
            binding.placeholderContent.updateLayoutParams<ViewGroup.LayoutParams> { height = it }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        layoutListener.detach()
    }
}
