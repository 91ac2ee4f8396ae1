package com.synevik.library.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.android.inject

/**
 * The SDK's screens: the theme, the set-up steps run once the view exists (views, theme, live
 * data, in that order) and the back / close handling that the host activity forwards.
 */
internal abstract class BaseFragment : Fragment() {

    /** Implemented by the host to close the SDK screen. */
    interface Listener {
        fun onClose()
    }

    private val themeController: ThemeController by inject()

    fun theme(): ThemeController = themeController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        applyTheme()
        onBindLiveData()
    }

    open fun initViews() {}

    open fun applyTheme() {}

    open fun onBindLiveData() {}

    /** Paints the status bar in the toolbar's colour while this screen is shown. */
    fun setupStatusBar(toolbarColored: Boolean) {
        if (!toolbarColored) return
        activity?.window?.statusBarColor = theme().getColor("toolbarArea.backgroundColor")
    }

    open fun close() {
        (activity as? Listener)?.onClose()
    }

    open fun handleBackPress() = close()

    /** True while this screen has something of its own to close on back. */
    open fun canHandleBack(): Boolean = false
}
