/*
 * A search input widget: a FrameLayout that inflates a text field, left, right and clear icons and
 * a card background, then configures them from XML attributes or setters. Each edit passes through
 * two text watchers. One swaps the clear icon with the right icon using a shared pair of
 * animators. The other hands the current text, through a watcher built with 500L, to
 * afterTextChangedListener. Once attached to a RecyclerView, scroll reports go through
 * updateForScroll to slide the whole view above its top edge or back, with shown and animating
 * keeping those slides from overlapping.
 */
package com.synevik.library.utils.views.search_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.databinding.LayoutHcSearchFieldBinding
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.text.DebounceTypingWatcher

internal class SearchFieldView : FrameLayout {

    /**
     * Inflated with attachToParent true while properties initialize, so the child views exist
     * before the constructor body runs initViews and applyAttributes.
     */
    private val binding = LayoutHcSearchFieldBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    var afterTextChangedListener: ((String) -> Unit)? = null

    private var textStr: String? = null
    private var hintStr: String? = null

    private var clearButtonVisible = false

    /**
     * These two animators are retargeted on every clear-icon swap in animateIcons rather than
     * created per swap.
     */
    private val inAnimator =
        AnimatorInflater.loadAnimator(context, R.animator.icon_hide)
    private val outAnimator =
        AnimatorInflater.loadAnimator(context, R.animator.icon_show)

    private var editorActionListenerField: TextView.OnEditorActionListener? = null
    /**
     * The setter registers the listener on the inner text field and keeps a copy so the getter can
     * return it; assigning null removes the registration.
     */
    var editorActionListener: TextView.OnEditorActionListener?
        get() = editorActionListenerField
        set(value) {
            binding.text.setOnEditorActionListener(value)
            editorActionListenerField = value
        }

    /**
     * Assigning wraps the lambda in a View.OnClickListener on the left icon; assigning null passes
     * null and drops the click listener.
     */
    var onLeftIconClick: (() -> Unit)? = null
        set(value) {
            binding.iconLeft.setOnClickListener(value?.let { View.OnClickListener { _ -> it() } })
            field = value
        }
    var onRightIconClick: (() -> Unit)? = null
        set(value) {
            binding.iconRight.setOnClickListener(value?.let { View.OnClickListener { _ -> it() } })
            field = value
        }
    /**
     * Called from the clear icon's click handler before the text is cleared, so it can still read
     * the old text.
     */
    var onClearIconClick: (() -> Unit)? = null
    var onFocusChangedListener: ((Boolean) -> Unit)? = null

    var onInputClickListener: (() -> Unit)? = null

    /**
     * Stores only: icon visibility follows this value just inside applyAttributes, while getIcon
     * reads it on every setIcon call.
     */
    var iconsVisibilityType = ICONS_VISIBILITY_TYPE_BOTH
        set(value) {
            field = value
        }

    // The field is in view at rest.
    private var shown = true
    /**
     * True from the start of a slide until its end or cancel callback; show and hide do nothing
     * while it is set.
     */
    private var animating = false

    /**
     * Invoked after each finished or cancelled hide slide; replaced by every attachToRecyclerView
     * call.
     */
    private var hideCallback: (() -> Unit)? = null

    /**
     * Identity of the layout params whose margins were last reduced, compared by reference on each
     * attach.
     */
    private var adjustedLayoutParams: ViewGroup.LayoutParams? = null

    /**
     * initViews runs before applyAttributes so the text watchers are already registered when an
     * XML text attribute is applied, and they react to it.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
        applyAttributes(attrs)
    }

    // Reduces this view's margins by the input background's own margins, never below zero
    private fun adjustMargins() {
        // The cast throws if the parent supplies plain LayoutParams, so this view needs a parent
        // with margin support. Example: this marginStart 16 and background marginStart 24 give 0;
        // 16 and 8 give 8.
        val thisLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        val inputBackgroundViewLayoutParams = binding.inputBackground.layoutParams as FrameLayout.LayoutParams

        val changedMarginStart =
            (thisLayoutParams.marginStart - inputBackgroundViewLayoutParams.marginStart).coerceAtLeast(0)

        val changedMarginEnd =
            (thisLayoutParams.marginEnd - inputBackgroundViewLayoutParams.marginEnd).coerceAtLeast(0)

        val changedMarginTop =
            (thisLayoutParams.topMargin - inputBackgroundViewLayoutParams.topMargin).coerceAtLeast(0)

        val changedMarginBottom =
            (thisLayoutParams.bottomMargin - inputBackgroundViewLayoutParams.bottomMargin).coerceAtLeast(0)

        thisLayoutParams.setMargins(
            changedMarginStart,
            changedMarginTop,
            changedMarginEnd,
            changedMarginBottom
        )
    }

    private fun initViews() {
        binding.iconClear.setOnClickListener {
            onClearIconClick?.invoke()
            clearText()
        }

        binding.text.apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Requires focus and non-blank text, so a field holding only spaces keeps the
                    // clear icon hidden while typing.
                    setClearButtonVisible(binding.text.hasFocus() && !s.isNullOrBlank())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            addTextChangedListener(
                DebounceTypingWatcher(500L) {
                    // Reads the field when the callback runs rather than a captured value. An
                    // empty field is still reported, so clearing passes "" to the listener, while
                    // "abc" is passed as is.
                    val queryString = binding.text.text.toString()
                    // Queries of one or two characters are not reported
                    when (queryString.length) {
                        in 1 .. 2 -> Unit
                        else -> afterTextChangedListener?.invoke(queryString)
                    }
                }
            )

            // Uses isNotEmpty here, unlike isNullOrBlank in the watcher, so gaining focus with
            // only spaces shows the clear icon. Losing focus hides it before
            // onFocusChangedListener hears of the change.
            setOnFocusChangeListener { _, hasFocus ->
                setClearButtonVisible(hasFocus && binding.text.text?.isNotEmpty() == true)
                onFocusChangedListener?.invoke(hasFocus)
            }
        }

        binding.inputBackground.setOnClickListener {
            onInputClickListener?.invoke()
        }
    }

    /**
     * Overridden so focus held by the inner text field is released too, which through its focus
     * listener also hides the clear icon.
     */
    override fun clearFocus() {
        super.clearFocus()
        binding.text.clearFocus()
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // indexCount covers only attributes actually set in XML, so unset ones keep the values
        // from initViews.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.SearchFieldView)
        typedArray?.let {
            for (i in 0 until it.indexCount) {
                val attr = it.getIndex(i)

                when (attr) {
                    R.styleable.SearchFieldView_hint -> setHintStr(it.getString(attr))
                    // setIcon picks left or right from iconsVisibilityType as it stands when this
                    // attribute is reached in the loop. A missing id gives -1, which hides the
                    // icon.
                    R.styleable.SearchFieldView_icon -> setIcon(it.getResourceId(attr, -1))
                    R.styleable.SearchFieldView_iconLeft -> setIconLeft(it.getResourceId(attr, -1))
                    R.styleable.SearchFieldView_iconRight -> setIconRight(it.getResourceId(attr, -1))
                    R.styleable.SearchFieldView_text -> setTextStr(it.getString(attr))
                    R.styleable.SearchFieldView_imeOptions -> binding.text.imeOptions = it.getInt(
                        attr,
                        EditorInfo.IME_ACTION_SEARCH
                    )
                    R.styleable.SearchFieldView_iconTint -> {
                        // Read as a resource id and resolved with ResourcesCompat.getColor without
                        // a theme, so the attribute must reference a color resource.
                        val color = it.getResourceId(attr, android.R.color.darker_gray)
                        setIconTint(ResourcesCompat.getColor(context.resources, color, null))
                    }
                    R.styleable.SearchFieldView_textColor -> setTextColor(it.getColor(attr, Color.GRAY))
                    R.styleable.SearchFieldView_hintColor -> binding.text.setHintTextColor(it.getColor(attr, Color.GRAY))
                    R.styleable.SearchFieldView_iconsVisibilityType -> {
                        // BOTH shows both icons, LEFT only the left and RIGHT only the right; any
                        // other integer hides both.
                        iconsVisibilityType = it.getInt(attr, ICONS_VISIBILITY_TYPE_BOTH)

                        binding.iconRight.visibility = if (iconsVisibilityType in listOf(
                                ICONS_VISIBILITY_TYPE_RIGHT,
                                ICONS_VISIBILITY_TYPE_BOTH
                            )
                        ) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        binding.iconLeft.visibility = if (iconsVisibilityType in listOf(
                                ICONS_VISIBILITY_TYPE_LEFT,
                                ICONS_VISIBILITY_TYPE_BOTH
                            )
                        ) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    R.styleable.SearchFieldView_maxLines -> binding.text.maxLines = it.getInt(attr, 1)
                    // Replaces the inputType set in initViews, which is the value
                    // setClearButtonVisible compares against.
                    R.styleable.SearchFieldView_inputType -> binding.text.inputType = it.getInt(attr, 0)
                    R.styleable.SearchFieldView_maxLength -> {
                        // The -1 default means absent; 0 is accepted and yields a filter that
                        // admits no characters. Assigning replaces any earlier filters.
                        val maxLength = it.getInt(attr, -1)

                        if (maxLength >= 0) {
                            binding.text.filters = arrayOf(InputFilter.LengthFilter(maxLength))
                        }
                    }
                    R.styleable.SearchFieldView_textStyle -> {
                        // Only value 1 switches to the bold font; any other value leaves the
                        // typeface unchanged.
                        val isBold = it.getInt(attr, 0) == 1
                        if (isBold) {
                            binding.text.typeface = ResourcesCompat.getFont(context, R.font.bold)
                        }
                    }
                }
            }

            // Returns the TypedArray to the system pool; it must not be read after this.
            it.recycle()
        }
    }

    // The clear button swaps places with the right icon; password fields never show it
    private fun setClearButtonVisible(visible: Boolean) {
        // The flag changes only when the value differs, so repeated calls with the same value
        // start no animation. For the text-password input type the flag stays as it was.
        if (clearButtonVisible != visible &&
            binding.text.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        ) {
            clearButtonVisible = visible

            val replaceView = binding.iconClear
            val replaceableView = binding.iconRight

            animateIcons(visible, replaceView, replaceableView)
        }
    }

    private fun setHintStr(hint: String?) {
        hintStr = hint
        binding.text.hint = hint
    }

    private fun setTextStr(text: String?) {
        textStr = text
        binding.text.setText(text)
    }

    /**
     * When hiding clear, the icon_hide animator runs on the clear icon and icon_show on the right
     * icon; when showing, the targets are reversed. Both start together.
     */
    private fun animateIcons(visible: Boolean, replaceView: View, replaceableView: View) {
        if (!visible) {
            inAnimator.setTarget(replaceView)
            outAnimator.setTarget(replaceableView)
            inAnimator.start()
            outAnimator.start()
        } else {
            inAnimator.setTarget(replaceableView)
            outAnimator.setTarget(replaceView)
            inAnimator.start()
            outAnimator.start()
        }
    }

    private fun animateTranslationDown(
        view: View,
        withTime: Long = 175L,
        animationCallback: ((fromCancel: Boolean) -> Unit)? = null
    ) {
        // Height and margins are read at call time. Example: height 48px with top and bottom
        // margins 8 gives a start of -64, so the view slides in from fully above its own top edge.
        val hiddenTranslation = -view.height.toFloat()

        val sumMarginTops =
            view.layoutParams as? ViewGroup.MarginLayoutParams
        val marginTop = sumMarginTops?.topMargin ?: 0

        val sumMarginBottoms = view.layoutParams as? ViewGroup.MarginLayoutParams
        val marginBottom = sumMarginBottoms?.bottomMargin ?: 0

        val fullMargin = marginTop + marginBottom

        val fullTranslation = hiddenTranslation - fullMargin
        val animator = ObjectAnimator.ofFloat(view, "translationY", fullTranslation, 0f)
        animator.duration = withTime
        // The callback gets fromCancel, but show and hide ignore it and treat a cancel like an
        // end.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animationCallback?.invoke(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                animationCallback?.invoke(true)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    private fun animateTranslationUp(
        view: View,
        withTime: Long = 175L,
        animationCallback: ((fromCancel: Boolean) -> Unit)? = null
    ) {
        val hiddenTranslation = -view.height.toFloat()

        val sumMarginTops =
            view.layoutParams as? ViewGroup.MarginLayoutParams
        val marginTop = sumMarginTops?.topMargin ?: 0

        val sumMarginBottoms = view.layoutParams as? ViewGroup.MarginLayoutParams
        val marginBottom = sumMarginBottoms?.bottomMargin ?: 0

        val fullMargin = marginTop + marginBottom

        // Mirror of animateTranslationDown: 0 to -(height + margins), e.g. 0 to -64 for a 48px
        // view with 8px margins, and translationY stays there until show runs.
        val fullTranslation = hiddenTranslation - fullMargin

            val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, fullTranslation)
        animator.duration = withTime
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animationCallback?.invoke(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                animationCallback?.invoke(true)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A view attached again with the same layout params already has its margins reduced.
        if (layoutParams !== adjustedLayoutParams) {
            // Done on attach because the parent has assigned layoutParams by then.
            adjustMargins()
            adjustedLayoutParams = layoutParams
        }
    }

    fun setText(text: String?) {
        setTextStr(text)
    }

    fun setTextColor(@ColorInt color: Int) {
        binding.text.setTextColor(color)
    }

    fun setHint(hint: String?) {
        setHintStr(hint)
    }

    fun setHint(@StringRes id: Int) {
        setHintStr(context.getString(id))
    }

    fun setHintColor(@ColorInt color: Int) {
        binding.text.setHintTextColor(color)
    }

    fun setIcon(@DrawableRes id: Int) {
        with (getIcon()) {
            setImageResource(id)
            // -1 is the no-drawable sentinel, matching the default used in applyAttributes.
            visibility = if (id != -1) View.VISIBLE else View.GONE
        }
    }

    fun setIconLeft(@DrawableRes id: Int) {
        with (binding.iconLeft) {
            setImageResource(id)
            visibility = if (id != -1) View.VISIBLE else View.GONE
        }
    }

    fun setIconRight(@DrawableRes id: Int) {
        with (binding.iconRight) {
            setImageResource(id)
            visibility = if (id != -1) View.VISIBLE else View.GONE
        }
    }

    /**
     * RIGHT, BOTH and any other value select the right icon.
     */
    private fun getIcon(): ImageView = if (iconsVisibilityType == ICONS_VISIBILITY_TYPE_LEFT) {
        binding.iconLeft
    } else {
        binding.iconRight
    }

    fun setIconTint(@ColorInt color: Int) {
        // SRC_IN keeps each icon's shape from its alpha channel and paints it fully in the given
        // color.
        binding.iconLeft.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        binding.iconRight.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        binding.iconClear.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconLeftTint(@ColorInt color: Int) {
        binding.iconLeft.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconRightTint(@ColorInt color: Int) {
        binding.iconRight.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconClearTint(@ColorInt color: Int) {
        binding.iconClear.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setInputBackgroundColor(@ColorInt color: Int) {
        // Sets the fill of the inner card, not the FrameLayout's own background.
        binding.inputBackground.setCardBackgroundColor(color)
    }

    fun clearText() {
        // Clearing the Editable fires both text watchers, so the clear icon hides and the
        // debounced listener receives "".
        binding.text.text?.clear()
    }

    fun show() {
        // Calls are dropped while any slide is running. shown starts true, so show() does nothing
        // until a hide() has completed.
        if (!shown && !animating) {
            animating = true

            animateTranslationDown(
                view = this,
                withTime = 175L,
            ) {
                // Also runs on cancel, so shown becomes true even if the slide was cut off.
                shown = true
                animating = false
            }
        }
    }

    fun hide() {
        if (shown && !animating) {
            animating = true

            animateTranslationUp(
                view = this,
                withTime = 175L,
            ) {
                shown = false
                animating = false
                // Only hide slides call hideCallback; show has no matching callback.
                hideCallback?.invoke()
            }
        }
    }

    fun attachToRecyclerView(
        recyclerView: RecyclerView,
        hideCallback: (() -> Unit)? = null,
    ) {
        this.hideCallback = hideCallback
        // Each call adds another scroll listener without removing earlier ones. The 50dp value is
        // converted to pixels before being passed.
        recyclerView.addOnScrollListener(
            SearchScrollValueListener(
                context.dpToPx(50f),
                ::updateForScroll
            )
        )
    }

    /**
     * Null only when the text field has no Editable.
     */
    fun getText() = binding.text.text?.toString()

    // SearchScrollValueListener reports true once the list is scrolled down.
    fun updateForScroll(scrolledUp: Boolean) {
        // Repeated reports in one direction start nothing new, since show and hide check shown and
        // animating.
        if (scrolledUp) {
            hide()
        } else {
            show()
        }
    }

    companion object {
        /**
         * Matched against the integer read from the iconsVisibilityType XML attribute.
         */
        const val ICONS_VISIBILITY_TYPE_LEFT = 0
        const val ICONS_VISIBILITY_TYPE_RIGHT = 1
        const val ICONS_VISIBILITY_TYPE_BOTH = 2
    }
}
