/*
 * Checks three knowledge-base widgets on their own. For the search field it covers delayed query
 * reports, clearing and hiding on scroll; for the simple toolbar, menu clicks, tints, long-press
 * hints and menu swap; for the missing-translation notice, its language chips. Each view is shown
 * in a host activity, and time advances only through idle, so every delayed effect is checked at a
 * known point.
 */
package com.synevik.library.utils.views

import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.synevik.library.R
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import com.synevik.library.utils.views.kb_toolbar.HcToolbarMenuItem
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import com.synevik.library.utils.views.missing_translation.HcTranslationMissingMessage
import com.synevik.library.utils.views.search_view.SearchFieldView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KnowledgeViewsTest {

    @Test
    fun searchFieldReportsQueriesAfterTypingStopsAndClears() {
        val activity = hostActivity()
        val field = activity.show(SearchFieldView(activity, null))
        val queries = mutableListOf<String>()
        var cleared = false
        field.afterTextChangedListener = { queries += it }
        field.onClearIconClick = { cleared = true }
        val text = field.findViewById<EditText>(R.id.text)

        // Of the texts set here, only abcd is reported, and only once, after the final 600 ms
        // pause.
        text.setText("a")
        text.setText("ab")
        idle(600)
        text.setText("abc")
        idle(100)
        text.setText("abcd")
        idle(600)
        assertEquals(listOf("abcd"), queries)

        // The clear icon empties the text, calls onClearIconClick and, after the delay, reports
        // the empty query.
        field.findViewById<ImageView>(R.id.icon_clear).performClick()
        idle(600)
        assertTrue(cleared)
        assertEquals("", field.getText())
        assertEquals(listOf("abcd", ""), queries)

        // scrolling down the list slides the field out of sight, scrolling back brings it back
        var hidden = 0
        // The callback counts the times the field hides.
        field.attachToRecyclerView(RecyclerView(activity)) { hidden++ }
        // true means scrolling down: over the 300 ms the field slides up to a negative
        // translationY.
        field.updateForScroll(true)
        idle(300)
        assertTrue(field.translationY < 0)
        assertEquals(1, hidden)
        field.updateForScroll(false)
        idle(300)
        assertEquals(0f, field.translationY)
    }

    @Test
    fun simpleToolbarMenusClicksAndTints() {
        val activity = hostActivity()
        val toolbar = activity.show(HcToolbarSimple(activity, null))
        val clicks = mutableListOf<Int>()
        toolbar.onMenuItemClick = { clicks += it }
        // With the animation off, setMenuItems shows the menu at once.
        toolbar.needToShowAnimation = false
        val help = HcToolbarMenuItem(5, R.drawable.hc_ic_search, longPressValue = R.string.rating_title)
        // The three items are search, close, and an item with a long-press hint, and the menu
        // shows them in this order.
        toolbar.setMenuItems(10, listOf(HcToolbarMenuItem.createSearchItem(), HcToolbarMenuItem.createCloseItem(), help))
        toolbar.applyTheme(themeController(activity))

        val menu = toolbar.findViewById<android.widget.LinearLayout>(R.id.hc_toolbar_menu)
        assertTrue(menu.isShown)
        val icons = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<ImageView>(R.id.hc_menu_item_icon) }
        icons[0].performClick()
        assertEquals(listOf(HcToolbarSimple.ITEM_ID_SEARCH), clicks)
        // the close item keeps its own colours after the theme is applied
        assertNotNull(icons[0].colorFilter)
        assertNull(icons[1].colorFilter)
        // A long press shows the string of longPressValue as a toast.
        menu.getChildAt(2).performLongClick()
        assertEquals("Rate this chat", ShadowToast.getTextOfLatestToast())

        // new items for the menu on screen replace its views
        toolbar.setMenuItems(10, listOf(help), swapMenu = true)
        assertEquals(1, menu.childCount)
    }

    @Test
    fun missingTranslationOffersTheOtherLanguages() {
        val activity = hostActivity()
        val message = activity.show(HcTranslationMissingMessage(activity))
        message.applyTheme(themeController(activity))
        val chosen = mutableListOf<String>()
        val languages = listOf(KbConfigData.Language("en", "English"), KbConfigData.Language("fr", "Français"))
        // The current language is named in the notice text, while the languages offered come from
        // setLanguages.
        message.setCurrentLanguage(KbConfigData.Language("de", "Deutsch"))
        message.setLanguages(languages) { chosen += it.code }
        // A second call replaces the chips, so two remain rather than four, and a click reports
        // once.
        message.setLanguages(languages) { chosen += it.code }

        val chips = message.findViewById<ChipGroup>(R.id.missing_translation_languages)
        assertEquals(2, chips.childCount)
        (chips.getChildAt(1) as Chip).performClick()
        assertEquals(listOf("fr"), chosen)
        assertTrue(message.findViewById<android.widget.TextView>(R.id.missing_translation_text).text.contains("Deutsch"))
    }
}
