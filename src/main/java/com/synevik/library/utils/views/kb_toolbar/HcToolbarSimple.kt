/*
 * A toolbar view combining a home button, a title and a row of menu icons inflated from a layout
 * and recoloured by a ThemeController. Menus are registered as lists of HcToolbarMenuItem under a
 * menu id, and showMenu turns one list into icon views. Later icon and theme updates match each
 * stored item to the container child at the same index. With centred gravity, the title margins
 * are balanced against the widths of the home button and the menu once the menu is laid out.
 */
package com.synevik.library.utils.views.kb_toolbar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import com.synevik.library.R
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.showAnimated
import com.synevik.library.utils.extensions.showToast
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.theme_controller.ThemeController

class HcToolbarSimple
@JvmOverloads
constructor(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), ThemeController.Listener {
    // Menu lists keyed by menu id; registering an id again replaces its list, and showMenu uses
    // the list's identity to detect that change.
    private val menuItems = mutableMapOf<Int, List<HcToolbarMenuItem>>()
    // Id most recently passed to showMenu, even when no list is registered for it.
    private var currentMenuId = 0
    // The items whose views the container holds.
    private var shownMenu: List<HcToolbarMenuItem>? = null
    private var iconTint = Color.WHITE
    // Icons set through setMenuItemIcon, keyed by item id; when a view is created, they take
    // precedence over the item's iconRes.
    private val menuIcons = SparseArray<Drawable>()
    private val titleView: TextView
    private val homeButton: ImageView
    private val menuContainer: LinearLayout
    private val outlineView: View
    private var rippleTemplate: Drawable? = null
    // START pins the title 16 dp from the start edge with no end margin; CENTER recomputes both
    // margins from the current side widths.
    var titleGravity = TitleGravity.START
        set(value) {
            field = value
            when (value) {
                TitleGravity.START -> {
                    (titleView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        marginStart = context.dpToPx(16)
                        marginEnd = 0
                        titleView.layoutParams = this
                    }
                    titleView.gravity = Gravity.START
                }

                TitleGravity.CENTER -> {
                    titleView.gravity = Gravity.CENTER
                    updateTitleMargins()
                }
            }
        }

    var title: CharSequence = ""
        set(value) {
            field = value
            titleView.text = value
        }
    var onHomeClick: () -> Unit = {}
    var onTitleClick: () -> Unit = {}
    var onMenuItemClick: (Int) -> Unit = {}
    var needToShowAnimation = true
    var forceStopAnimation = false

    // The layout is inflated first because the lookups and the gravity setter reached from
    // setupClickListeners need its children.
    init {
        View.inflate(context, R.layout.layout_hc_toolbar_simple, this)
        titleView = findViewById(R.id.hc_toolbar_title)
        homeButton = findViewById(R.id.hc_toolbar_home)
        menuContainer = findViewById(R.id.hc_toolbar_menu)
        outlineView = findViewById(R.id.hc_toolbar_outline)

        setupClickListeners()

        applyAttributes(attrs)
    }

    // Builds a square, vertically centred icon view for one item; a stored icon wins over the
    // resource, and the tint is the item's own or the toolbar's.
    private fun createMenuItemView(item: HcToolbarMenuItem): View? {
        val view = View.inflate(context, R.layout.item_hc_toolbar_menu, null)
        val tapAreaSize = view.context.resources.getDimensionPixelSize(R.dimen.hc_toolbar_menu_item_size)
        val params = FrameLayout.LayoutParams(tapAreaSize, tapAreaSize, Gravity.CENTER_VERTICAL)
        val icon = view.findViewById<ImageView>(R.id.hc_menu_item_icon)
        val iconDrawable = menuIcons[item.itemId]
        if (iconDrawable == null) {
            icon.setImageResource(item.iconRes)
        } else {
            icon.setImageDrawable(iconDrawable)
        }
        icon.background = getRippleDrawableNew()
        icon.setOnClickListener {
            handleMenuItemClick(item, it)
        }
        if (item.tinted) {
            icon.setColorFilter(item.tintColor ?: iconTint)
        }
        val badge = view.findViewById<View>(R.id.hc_menu_item_badge)
        badge.isVisible = item.badgeVisible

        view.layoutParams = params

        // Only items with a long-press string get a listener, and returning true consumes the long
        // click.
        item.longPressValue?.let { textRes ->
            view.setOnLongClickListener {
                handleMenuItemLongClick(view, textRes, it)
            }
        }

        return view
    }

    private fun setupClickListeners() {
        homeButton.setOnClickListener { handleHomeClick(it) }
        titleView.setOnClickListener { handleTitleClick(it) }
        // Reapplies the current gravity to the title view
        titleGravity = titleGravity
    }

    // Mutates the template and builds a new drawable from its constant state, giving null when
    // either is missing.
    private fun getRippleDrawableNew() = rippleTemplate?.mutate()?.constantState?.newDrawable()

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        context?.obtainStyledAttributes(attrs, R.styleable.HcToolbarSimple)?.let {
            val attrCount = it.indexCount
            for (index in 0 until attrCount) {
                when (val attr = it.getIndex(index)) {
                    // The attribute writes the text view directly, so the title property keeps its
                    // empty value.
                    R.styleable.HcToolbarSimple_toolbarTitle -> titleView.text = it.getText(attr)
                    R.styleable.HcToolbarSimple_homeIcon -> {
                        val id = it.getResourceId(attr, -1)
                        if (id != -1) {
                            homeButton.setImageResource(id)
                        }
                    }
                }
            }
            it.recycle()
        }
    }

    private fun handleHomeClick(view: View) {
        onHomeClick.invoke()
    }

    private fun handleTitleClick(view: View) {
        onTitleClick.invoke()
    }

    private fun handleMenuItemClick(item: HcToolbarMenuItem, view: View) {
        onMenuItemClick.invoke(item.itemId)
    }

    private fun handleMenuItemLongClick(menuItemView: View, textRes: Int, view: View): Boolean {
        menuItemView.context.showToast(message = textRes)
        return true
    }

    // An unregistered id leaves the container empty and hidden but still becomes the current menu.
    fun showMenu(menuId: Int) {
        // The menu already shown is rebuilt only when its items were registered anew.
        if (currentMenuId == menuId && menuItems[menuId] === shownMenu) {
            // Calling showMenu(5) twice returns here the second time, but after setMenuItems(5,
            // newList) the identity check fails and the views are rebuilt.
            return
        }
        currentMenuId = menuId
        menuContainer.removeAllViews()
        menuContainer.isVisible = false
        val menu = menuItems[menuId] ?: return
        shownMenu = menu
        menu.forEach {
            val menuItemView = createMenuItemView(it)
            if (menuItemView != null) {
                menuContainer.addView(menuItemView)
            }
        }
        // Without the animation the container is simply made visible.
        if (needToShowAnimation) {
            menuContainer.showAnimated(250)
        } else {
            menuContainer.isVisible = true
        }
        // A centred title depends on the new menu width: if layout is already done, margins are
        // set now; otherwise a one-shot listener sets them after the next layout.
        if (titleGravity == TitleGravity.CENTER) {
            if (ViewCompat.isLaidOut(menuContainer) && !menuContainer.isLayoutRequested) {
                realignTitle()
            } else {
                menuContainer.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v?.removeOnLayoutChangeListener(this)
                        realignTitle()
                    }
                })
            }
        }
    }

    // Stores the icon for future views and swaps the displayed icon when the item belongs to the
    // current menu and has a view at its index.
    fun setMenuItemIcon(itemId: Int, icon: Drawable) {
        menuIcons.put(itemId, icon)
        menuItems[currentMenuId]?.let {
            val itemIndex = it.indexOfFirst { menuItem -> menuItem.itemId == itemId }
            // Skips items that have no view, such as an id that is not found (-1) or an empty
            // container.
            if (itemIndex in 0..(menuContainer.childCount - 1)) {
                val menuViewItem = menuContainer.getChildAt(itemIndex)
                val iconView = menuViewItem.findViewById<ImageView>(R.id.hc_menu_item_icon)
                iconView.setImageDrawable(icon)
            }
        }
    }

    private fun realignTitle() {
        updateTitleMargins()
    }

    // Pads the narrower side: a 48 px home button and a 144 px menu give a 96 px start margin and
    // a 0 end margin. A hidden home button counts as 0.
    private fun updateTitleMargins() {
        val homeWidth = if (homeButton.isVisible) homeButton.width else 0
        val menuWidth = menuContainer.width
        val maxSideWidth = homeWidth.coerceAtLeast(menuWidth)
        (titleView.layoutParams as ConstraintLayout.LayoutParams).apply {
            marginStart = maxSideWidth - homeWidth
            marginEnd = maxSideWidth - menuWidth
            titleView.layoutParams = this
        }
    }

    // Since swapMenu defaults to whether the map was empty before this call, a new menu is shown
    // by default only when it is the first one registered.
    fun setMenuItem(menuId: Int, menuItem: HcToolbarMenuItem, swapMenu: Boolean = menuItems.isEmpty()) {
        menuItems[menuId] = listOf(menuItem)
        if (swapMenu) {
            showMenu(menuId)
        }
    }

    fun setMenuItems(menuId: Int, menu: List<HcToolbarMenuItem>, swapMenu: Boolean = menuItems.isEmpty()) {
        menuItems[menuId] = menu
        if (swapMenu) {
            showMenu(menuId)
        }
    }

    // The default menu is stored under ITEM_ID_HOME (1) as its menu id and is shown unless
    // swapMenu is false.
    fun setDefaultMenuItem(menuItem: HcToolbarMenuItem, swapMenu: Boolean = true) {
        menuItems[ITEM_ID_HOME] = listOf(menuItem)
        if (swapMenu) {
            showMenu(ITEM_ID_HOME)
        }
    }

    // Uses either the primary colour or the theme's toolbar background, and its contrast colour
    // for the title, the home icon and the default menu tint. Every ripple is then renewed.
    override fun applyTheme(themeController: ThemeController) {
        val toolbarColor = if (themeController.usePrimaryColor()) {
            themeController.getPrimaryColor()
        } else {
            themeController.getColor("toolbarArea.backgroundColor")
        }
        outlineView.setBackgroundColor(themeController.getColor("toolbarArea.toolbarOutline"))
        iconTint = toolbarColor.contrastTextColor()
        setBackgroundColor(toolbarColor)
        titleView.setTextColor(toolbarColor.contrastTextColor())
        homeButton.run {
            setColorFilter(iconTint, PorterDuff.Mode.SRC_IN)
            background = getRippleDrawableNew()
        }
        // Views are matched by index, and the null-safe call skips any index that has no child.
        menuItems[currentMenuId]?.forEachIndexed { index, item ->
            menuContainer.getChildAt(index)?.findViewById<ImageView>(R.id.hc_menu_item_icon)?.run {
                if (item.tinted) setColorFilter(item.tintColor ?: iconTint)
                background = getRippleDrawableNew()
            }
        }
    }

    fun setHomeButtonVisible(isVisible: Boolean) {
        homeButton.isVisible = isVisible
    }

    fun setHomeIcon(@DrawableRes resId: Int) {
        homeButton.setImageResource(resId)
    }

    fun setTitleNoAnim(@StringRes resId: Int) {
        setTitleNoAnim(context.getString(resId))
    }

    fun setTitleNoAnim(toolbarTitle: String) {
        forceStopAnimation = true
        title = toolbarTitle
        forceStopAnimation = false
    }

    enum class TitleGravity {
        START, CENTER
    }

    companion object {
        const val ITEM_ID_HOME = 1
        const val ITEM_ID_SEARCH = 140
        const val ITEM_ID_CLOSE = 200
    }

}
