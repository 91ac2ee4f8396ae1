/*
 * A LinearLayout toolbar that inflates its layout into itself and gives the host setters to move
 * between two header modes: setAgents shows the avatar row and info line, and setTitle shows a
 * plain title. setupTheme colours the icons, text, status bar, unread badge and divider from an
 * HCTheme, or hides the whole bar when the theme's toolbar area is not visible. The info line
 * shows the agents' names cached in agentsText. setTypingStatus can replace that text for a while
 * and falls back to the cache when given null. The back, close and more buttons each take a plain
 * lambda, and the more button starts out disabled.
 */
package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.LayoutHcToolbarBinding
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.setStatusBarColor
import com.synevik.library.utils.theme_controller.HcColorDelegate

import top.defaults.drawabletoolbox.DrawableBuilder

internal class HCToolbarView(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    //*******************************************************
    // region Properties
    //*******************************************************

    private val handler = Handler(Looper.getMainLooper())
    private val binding = LayoutHcToolbarBinding.inflate(LayoutInflater.from(getContext()), this, true)

    /**
     * Last names read from the avatar row. It is null until setAgents has run, so a null typing
     * status before that clears the info line.
     */
    private var agentsText: CharSequence? = null
    private var number = 0

    /** Shows the placeholder text in the info line.*/
    private val placeholderRunnable = Runnable {
        binding.infoText.text = SpannableString(getContext().getString(R.string.hc_waiting_for_agent))
    }

    //endregion Properties

    //*******************************************************
    // region Initialization
    //*******************************************************

    init {
        // The more button starts dimmed to 30% and ignores taps until the host enables it.
        setMoreButtonEnabled(false)
    }

    //endregion Initialization

    //*******************************************************
    // region Functions
    //*******************************************************

    private fun updateAgentsText() {
        agentsText = binding.avatars.getAgentsNames()
        binding.infoText.text = agentsText
    }

    //endregion Functions

    //*******************************************************
    // region Logic
    //*******************************************************

    fun setupTheme(hcTheme: HCTheme) {
        binding.avatars.setDesign(hcTheme)
        // The online indicator colour is the theme's main colour when that is customised,
        // otherwise the toolbar background. It is passed together with
        // HcColorDelegate.defaultColor.
        val color = if (hcTheme.usesCustomMainColor()) {
            hcTheme.mainColor
        } else {
            hcTheme.toolbarArea.backgroundColor
        }
        binding.avatars.setOnlinerColors(
            color,
            HcColorDelegate.defaultColor
        )

        // Inside run, unqualified names are looked up on toolbarArea first and then on this view.
        hcTheme.toolbarArea.run {
            setVisibility(if (isVisible) View.VISIBLE else View.GONE)

            // A hidden toolbar skips all styling, so icons and colours keep whatever they had
            // before.
            if (!isVisible) return@run

            // Icons are tinted when the theme has a custom main colour or asks for automatic
            // painting. Otherwise they keep the colours from their drawables.
            val shouldPaintAllIcons = hcTheme.usesCustomMainColor() || hcTheme.shouldPaintIconsAutomatically

            binding.actionBack.setImageResource(backButtonDrawableRes)
            binding.actionClose.setImageResource(closeButtonDrawableRes)

            val mainColor = hcTheme.mainColor

            if (shouldPaintAllIcons) {

                // SRC_IN keeps each icon's shape and replaces its colour with the contrast of the
                // main colour, so the icons stay readable on it.
                val drawableColor = mainColor.contrastTextColor()

                binding.actionBack.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN)
                binding.actionClose.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN)
                binding.actionMore.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN)
            }

            // The title and info text follow the same rule, falling back to the theme's
            // agentsTextColor.
            val titleColor = if (shouldPaintAllIcons) {
                mainColor.contrastTextColor()
            } else {
                agentsTextColor
            }

            binding.infoText.setTextColor(titleColor)
            binding.toolbarTitle.setTextColor(titleColor)

            statusBarColor?.let { color ->
                context?.let { context ->
                    context.setStatusBarColor(color)
                }
            }

            // The badge is a white pill (60dp corners) and its count takes the toolbar background
            // colour, so the number reads in the bar's own colour.
            binding.unread.background = DrawableBuilder()
                .rectangle()
                .cornerRadius(context.dpToPx(60))
                .solidColor(Color.WHITE)
                .build()
            val backgroundColor = backgroundColor
            setBackgroundColor(backgroundColor)
            binding.unread.setTextColor(backgroundColor)

            // Without an outlineColor the divider keeps its layout colour.
            outlineColor?.let { color ->
                binding.divider.setBackgroundColor(color)
            }
        }
    }

    /**
     * Switches to agents mode. A null list keeps the current avatars but still rereads and shows
     * their names.
     */
    fun setAgents(agents: List<HcUserModel>?) {
        binding.agentsContainer.isVisible = true
        binding.infoText.isVisible = true
        binding.toolbarTitle.isGone = true
        agents?.let {
            binding.avatars.updateAgents(it)
        }
        updateAgentsText()
    }

    fun setOnlineState(online: Boolean, agentId: Int) {
        binding.avatars.setAgentOnline(online, agentId)
    }

    fun setCloseButtonListener(function: () -> Unit) {
        binding.actionClose.setOnClickListener { function() }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the other header views don't shift.
     * The same holds for the back and more buttons.
     */
    fun setCloseButtonVisible(visible: Boolean) {
        binding.actionClose.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setHomeButtonListener(function: () -> Unit) {
        binding.actionBack.setOnClickListener { function() }
    }

    fun setHomeButtonVisible(visible: Boolean) {
        binding.actionBackContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setMoreButtonEnabled(enabled: Boolean) {
        binding.actionMore.isEnabled = enabled
        binding.actionMore.alpha = if (enabled) 1f else 0.3f
    }

    fun setMoreButtonListener(function: () -> Unit) {
        binding.actionMore.setOnClickListener { function() }
    }

    fun setMoreButtonVisible(visible: Boolean) {
        binding.actionMore.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setNumber(number: Int) {
        this.number = number
        // Zero or negative counts hide the badge, but its text is still set. For example,
        // setNumber(0) leaves "0" in the hidden badge.
        binding.unread.visibility = if (this.number > 0) View.VISIBLE else View.INVISIBLE
        binding.unread.text = number.toString()
    }

    fun setOnAvatarClickListener(listener: ((Int) -> Unit)?) {
        binding.avatars.setOnAvatarClickListener(listener)
    }

    fun setTeamOnline(online: Boolean) {
        binding.avatars.setTeamOnline(online)
    }

    /**
     * The reverse of setAgents: the avatars and info line collapse and only the title shows.
     */
    fun setTitle(title: String) {
        binding.agentsContainer.isGone = true
        binding.infoText.isGone = true
        binding.toolbarTitle.isVisible = true
        binding.toolbarTitle.text = title
    }

    /**
     * Null means typing stopped, so the cached agents' names come back.
     */
    fun setTypingStatus(typingText: SpannableString?) {
        val text = typingText ?: agentsText

        binding.infoText.text = text
    }

    //endregion Logic
}
