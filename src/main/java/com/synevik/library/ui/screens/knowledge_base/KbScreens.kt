package com.synevik.library.ui.screens.knowledge_base

import androidx.fragment.app.Fragment
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.theme_controller.ThemeController

/** The knowledge base's card colours: cards in the chat area's colour, titles accented by the main colour. */
internal fun ThemeController.kbCardTheme(): HCTheme.CardTitleDescriptionTheme {
    val card = theme().chatArea.backgroundColor
    return HCTheme.CardTitleDescriptionTheme(card.contrastTextColor(), theme().mainColor, getSecondaryColor(card), card)
}

/** Shows the next knowledge-base screen in this screen's container, on the back stack. */
internal fun Fragment.openKbScreen(fragment: Fragment) {
    parentFragmentManager.beginTransaction()
        .replace(id, fragment)
        .addToBackStack(fragment.javaClass.simpleName)
        .commit()
}
