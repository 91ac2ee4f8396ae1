/*
 * Shows up to three agent avatars side by side in a toolbar, followed by a "+N" counter avatar
 * when there are more agents, with a small online indicator over each avatar. updateAgents is the
 * entry point. It stores the list, builds the avatar views with growing left margins, fades each
 * one in with a growing delay, and adds the indicator when that fade ends. After the fades, a
 * delayed runnable sets each shown indicator from the agent's online flag. setDesign must run
 * before any avatar is built, because binding reads hcTheme. The agent list is saved in and
 * restored from the instance state Bundle.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.getDimensionPx
import com.synevik.library.utils.extensions.loadImage
import com.synevik.library.utils.extensions.formatName
import com.synevik.library.utils.isAlwaysOnline
import com.synevik.library.utils.theme_controller.HcColorDelegate

class HCAgentsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * It must be set through setDesign before updateAgents, or binding an avatar throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hcTheme: HCTheme

    private val handler = Handler(Looper.getMainLooper())
    private var animationEnabled: Boolean = false
    /**
     * Built once during construction. It reads agents and visibleCount only when it runs, so it
     * sees the latest list.
     */
    private val onlinerRunnable: Runnable = getOnlinerAnimationRunnable()

    private val agents: ArrayList<HcUserModel> = ArrayList()

    /**
     * The number of real agent avatars shown, which is the smaller of agents.size and
     * MAX_AGENTS_ON_LAYOUT.
     */
    private var visibleCount: Int = 0
    /**
     * The highest position already shown. showWithDelay skips positions at or below it, and
     * updateAgents resets it to -1.
     */
    private var lastAnimatedIndex: Int = -1
    private var onAvatarClickListener: ((Int) -> Unit)? = null
    private val isCompact = context.resources.getBoolean(R.bool.hc_is_compact)
    private val onliner = HCAgentsOnlinerView(this)

    init {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        // Fixed left to right, so the left margins in createAvatarView stack the avatars the same
        // way in every locale.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        isSaveEnabled = true
    }

    private fun getOnlinerAnimationRunnable(): Runnable {
        return Runnable {
            for (index in 0 until visibleCount) {
                try {
                    val agent = agents[index]
                    // isAlwaysOnline() forces every shown indicator on. An index past the current
                    // list end throws, the exception is caught, and the other indices are still
                    // processed.
                    val isOnline = agent.isOnline || isAlwaysOnline()
                    onliner.setOnlineAt(isOnline, index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * White is used when the theme gives no placeholder background.
     */
    private fun getDefaultAvatarColor() = hcTheme.toolbarArea.avatarTheme?.avatarPlaceholderBackgroundColor ?: Color.WHITE

    /**
     * @param position is their animation delay
     */
    private fun addAgent(agent: HcUserModel, position: Int) {
        // The position also sets the left margin and is the index passed to the click listener.
        val agentView = createAvatarView(agent, position, counter = false, addCounter = false)
        // The indicator appears only once the fade-in has finished or been cancelled, or at once
        // when animation is off.
        showWithDelay(agentView, position) {
            onliner.showOnlinerAt(agentView, position)
        }
        addView(agentView)
    }

    private fun addCounter(count: Int, counterColor: Int) {
        val bundle = HcUserModel().apply {
            // For example, 5 agents give "+2".
            fullName = "+${agents.size - MAX_AGENTS_ON_LAYOUT}"
            avatarBackgroundColor = counterColor
        }
        // The counter takes slot 3, directly after the three agent avatars. The runnable only
        // updates indices below visibleCount, so this indicator changes only through
        // setTeamOnline.
        val position = MAX_AGENTS_ON_LAYOUT
        val agentView = createAvatarView(bundle, position, counter = true, addCounter = true)
        showWithDelay(agentView, count) {
            onliner.showOnlinerAt(agentView, position)
        }
        addView(agentView)
    }

    private fun createAvatarView(
        agent: HcUserModel,
        position: Int,
        counter: Boolean = false,
        addCounter: Boolean = false
    ): View = View.inflate(context, R.layout.hc_toolbar_avatar, null).apply {
        bindAvatar(this, agent.avatarUrl, agent.avatarBackgroundColor, agent.fullName, counter, addCounter)
        setOnClickListener {
            onAvatarClickListener?.invoke(position)
        }
        layoutParams = LayoutParams(
            context.getDimensionPx(R.dimen.hc_toolbar_avatar_size),
            context.getDimensionPx(R.dimen.hc_toolbar_avatar_size),
            Gravity.CENTER_VERTICAL
        ).apply {
            // For example, with an offset of 20 px, position 2 starts at 40 px.
            setMargins(position * context.getDimensionPx(R.dimen.hc_toolbar_avatar_offset), 0, 0, 0)
        }
    }

    /**
     * Called directly, or at the end of the fade-out in animateAlphaIn. That is why alpha is
     * restored to 1 before the rebuild.
     */
    private fun resetAgents() {
        removeAllViews()
        alpha = 1f
        refreshViews()
        // New indicators are stored through posted callbacks, so this clear runs before them and
        // removes only stale entries.
        onliner.clear()
    }

    private fun refreshViews() {
        visibleCount = if (agents.size <= MAX_AGENTS_ON_LAYOUT) agents.size else MAX_AGENTS_ON_LAYOUT

        val size = agents.size
        onliner.clear()
        for (index in 0 until visibleCount) {
            addAgent(agents[index], index)
        }

        // A counter is added only when some agents do not fit, so 4 or more agents with a limit of
        // 3.
        if (visibleCount < size) {
            addCounter(visibleCount, getDefaultAvatarColor())
        }
        // Each call queues another delayed run; none is removed before the next is posted.
        scheduleOnlineAnimation()
    }

    fun setOnlinerColors(mainColor: Int, textColor: Int) {
        onliner.setColors(mainColor, textColor)
    }

    private fun showWithDelay(view: View?, position: Int, onAnimationEnd: (() -> Unit)?) {
        view ?: return
        // In one rebuild the positions 0, 1, 2 and 3 arrive in ascending order, so each passes. A
        // view at an already used position is still added, but gets no fade and no indicator.
        if (position > lastAnimatedIndex) {
            if (animationEnabled) {
                animateShow(view, position, onAnimationEnd)
            } else {
                onAnimationEnd?.invoke()
            }
            lastAnimatedIndex = position
        }
    }

    private fun animateShow(view: View, position: Int, onAnimationEnd: (() -> Unit)?) {
        val isFirstAnimatedItem = position == -1
        // startDelay is 150 ms times (position + 1), so position 0 waits 150 ms and position 3
        // waits 600 ms. Each fade then lasts 150 ms.
        val offset = position + 1

        // Set before start, so the view stays invisible during the start delay.
        view.alpha = 0f
        val alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        alphaAnimation.apply {
            startDelay = if (isFirstAnimatedItem) ITEM_SHOW_DELAY_MS else ITEM_SHOW_DELAY_MS * offset
            duration = if (isFirstAnimatedItem) ITEM_SHOW_DURATION_MS_FIRST else ITEM_SHOW_DURATION_MS_CLIP
        }
        alphaAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                // A cancelled fade still adds the indicator.
                onAnimationEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        alphaAnimation.start()
    }

    private fun animateAlphaIn() {
        // The whole strip fades out over 500 ms. Only onAnimationEnd rebuilds it, so a cancelled
        // fade leaves the old avatars in place.
        val hideAnimation = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        hideAnimation.duration = 500
        hideAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                resetAgents()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        hideAnimation.start()
    }

    private fun bindAvatar(
        view: View,
        imageUrl: String?,
        avatarPlaceholderBackground: Int,
        name: String?,
        isCounter: Boolean,
        addCounter: Boolean
    ) {
        // hc_toolbar_avatar must contain an AvatarView with the id avatar.
        val avatarView = view.findViewById<AvatarView>(R.id.avatar)
        val avatarTheme = hcTheme.toolbarArea.avatarTheme
        // Todo зачем тут фон? разобраться
        val defaultBgColor = if (hcTheme.usesCustomMainColor()) hcTheme.mainColor else hcTheme.toolbarArea.backgroundColor

        // A theme placeholder background overrides the color passed in, including the counter
        // color.
        val bgColor = avatarTheme?.avatarPlaceholderBackgroundColor ?: avatarPlaceholderBackground
        // With a custom main color, regular avatars may use the delegate color while the counter
        // always uses the theme main color. Without a custom main color, a theme text color wins.
        // Otherwise the counter uses defaultBgColor and regular avatars use the delegate main
        // color.
        val textColor = if (hcTheme.usesCustomMainColor()) {
            if (avatarTheme?.useDefaultAvatarColors == true && !isCounter) {
                HcColorDelegate.mainColor
            } else {
                hcTheme.mainColor
            }
        } else {
            avatarTheme?.avatarPlaceholderTextColor ?: if (addCounter) defaultBgColor else HcColorDelegate.mainColor
        }
        // Counter text such as "+2" is shown as given, or "?" when it is null. Agent names go
        // through formatName.
        val placeholderText = if (isCounter) name ?: "?" else name.formatName()

        avatarView.apply {
            setTextColor(textColor)
            setBackgroundPlaceholderColor(bgColor)
            setTextSizePercentage(if (isCounter) 0.75f else 0.82f)
            setPlaceholderText(placeholderText)
            setVolumetricType(if (!isCounter) AvatarDrawable.Volumetric.PLACEHOLDER else AvatarDrawable.Volumetric.NONE)
            setTextTypeface(ResourcesCompat.getFont(context, R.font.hc_avatar_font))
            setBorderColor(defaultBgColor)
            setBorderWidth(context.dpToPx(BORDER_WIDTH))
            visibility = View.VISIBLE
        }
        // A blank or missing URL keeps the placeholder text.
        if (!imageUrl.isNullOrBlank()) avatarView.loadImage(imageUrl)
    }

    private fun setItems(list: List<HcUserModel>?) {
        // A null or empty list keeps the current agents.
        if (list.isNullOrEmpty()) return
        // With animation the old avatars fade out first; resetAgents removes them at the end.
        if (!animationEnabled) removeAllViews()
        agents.clear()
        agents.addAll(list)
    }

    private fun scheduleOnlineAnimation() {
        // Waits for one slot per avatar plus one, and one more when a counter is shown. For
        // example, 3 of 5 agents give (3 + 2) × 450 = 2250 ms, and 2 of 2 give 3 × 450 = 1350 ms.
        // Both come after the last fade ends, which is at most 750 ms.
        val delay = (visibleCount + (if (visibleCount < agents.size) 2 else 1)).toLong() * ONLINE_PRESENTS_DELAY
        handler.postDelayed(onlinerRunnable, delay)
    }

    fun getAgentsNames(): String {
        // This also updates visibleCount from the current list.
        visibleCount = if (agents.size <= MAX_AGENTS_ON_LAYOUT) agents.size else MAX_AGENTS_ON_LAYOUT
        val emailsBuilder = StringBuilder()
        val compact = context.resources.getBoolean(R.bool.hc_is_compact)

        // Outside compact mode, the "more" text comes first and the names follow. In compact mode,
        // the names come first. For example, with A, B, C and D in non-compact mode, the result is
        // the formatted hc_agents_more for 1, then "A, B, C ".
        if (visibleCount < agents.size && !compact) {
            emailsBuilder.append(context.getString(R.string.hc_agents_more, agents.size - visibleCount)).append(" ")
        }
        for (index in 0 until visibleCount) {
            // Agents without a first name are left out.
            val email = agents[index].firstName ?: continue
            emailsBuilder.append(email)
            if (index < visibleCount - 1) {
                emailsBuilder.append(", ")
            } else {
                emailsBuilder.append(" ")
            }
        }
        if (visibleCount < agents.size && compact) {
            emailsBuilder.append(context.getString(R.string.hc_agents_more, agents.size - visibleCount))
        }
        return emailsBuilder.toString()
    }

    fun updateAgents(list: List<HcUserModel>?) {
        // A null or empty list leaves everything as it is.
        if (list.isNullOrEmpty()) return
        // Cleared so that the rebuilt avatars fade in again.
        lastAnimatedIndex = -1
        if (agents.isNotEmpty()) {
            // Lists of equal size where each current agent is contained (by equals) count as the
            // same, even when reordered. In that case only the online states are refreshed.
            if (list.size == agents.size && list.containsAll(agents)) {
                scheduleOnlineAnimation()
            } else {
                setItems(list)
                if (animationEnabled) {
                    // The old avatars fade out first. resetAgents then rebuilds from the list
                    // already stored.
                    animateAlphaIn()
                } else {
                    resetAgents()
                }
            }
        } else {
            // On the first fill there is nothing to fade out, so the avatars are built at once.
            setItems(list)
            refreshViews()
        }
    }

    fun setAgentOnline(isOnline: Boolean, position: Int) {
        var searchedIndex = -1
        for ((index, agent) in agents.take(visibleCount).withIndex()) {
            // The position argument is compared with agent ids, not with list indices.
            if (agent.id == position) {
                searchedIndex = index
                break
            }
        }
        // Agents are matched by id among the shown ones. No match, or an agent behind the counter,
        // leaves -1, which has no onliner, so nothing changes.
        onliner.setOnlineAt(isOnline, searchedIndex)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending online refresh from running after the view has left the window.
        handler.removeCallbacks(onlinerRunnable)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The state must be the Bundle built by onSaveInstanceState. The agents are rebuilt
        // through updateAgents before the inner super state is passed on.
        val bundle = state as Bundle
        val agents = bundle.getSerializable(EXTRA_AGENTS) as? ArrayList<HcUserModel>
        agents?.run {
            updateAgents(agents)
        }
        super.onRestoreInstanceState(bundle.getParcelable(EXTRA_STATE))
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        // A copy of the list is saved, so writing it needs each HcUserModel to be serializable.
        bundle.putSerializable(EXTRA_AGENTS, ArrayList(agents))
        bundle.putParcelable(EXTRA_STATE, superState)
        return bundle
    }

    fun setAnimationEnabled(value: Boolean) {
        // This applies to later builds and updates only, not to views already shown.
        animationEnabled = value
    }

    fun setOnAvatarClickListener(onClick: ((Int) -> Unit)?) {
        onAvatarClickListener = onClick
    }

    fun setDesign(design: HCTheme) {
        hcTheme = design
    }

    fun setTeamOnline(isOnline: Boolean) {
        onliner.setAllOnline(isOnline)
    }

    companion object {
        private const val EXTRA_AGENTS = "agents"
        private const val EXTRA_STATE = "super_state"

        /**
         * At most three agent avatars are shown; any further agents are summed in the counter.
         */
        private const val MAX_AGENTS_ON_LAYOUT = 3
        private const val BORDER_WIDTH = 2
        private const val ITEM_SHOW_DELAY_MS = 150L
        private const val ITEM_SHOW_DURATION_MS_FIRST = ITEM_SHOW_DELAY_MS * 2
        private const val ITEM_SHOW_DURATION_MS_CLIP = ITEM_SHOW_DELAY_MS
        /**
         * 150 + 300 = 450 ms per slot in scheduleOnlineAnimation.
         */
        private const val ONLINE_PRESENTS_DELAY = ITEM_SHOW_DELAY_MS + 300
    }
}
