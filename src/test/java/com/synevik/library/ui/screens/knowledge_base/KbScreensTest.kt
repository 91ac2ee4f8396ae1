/*
 * Drives the knowledge-base screens end to end through KbScreens. The tests cover search,
 * expanding sections, an article's rating, favourite flag and links, a missing translation, the
 * key screen of a private category, and an article opened from a chat bubble. Each test builds its
 * own KbScreens and keeps it in kb, so tearDown closes it even after a failed assertion. Effects
 * on the server are checked through kbLog, whose entries read as a name, the article id, a JSON
 * body and a parameter map.
 */
package com.synevik.library.ui.screens.knowledge_base

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.HcChatFragment
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment
import com.synevik.library.ui.screens.knowledge_base.categories.list.adapters.CategoriesAdapter
import com.synevik.library.ui.screens.knowledge_base.categories.list.adapters.SearchAdapter
import com.synevik.library.ui.screens.knowledge_base.restrictions.HcKbAuthenticationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The knowledge-base screens as the SDK screen opens them, against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class KbScreensTest {
    private var kb: KbScreens? = null

    @After
    fun tearDown() {
        kb?.close()
    }

    /**
     * With the default type 2 the SDK screen opens on the categories list; type 0 opens the chat
     * instead, as the last test shows.
     */
    private fun open(chatViewType: Int = 2) = KbScreens(chatViewType).also { kb = it }.open()

    private fun KbScreens.view(): View = screen().requireView()

    /**
     * Waits until the article screen shows this title, whether it comes from a fresh screen or
     * from going back.
     */
    private fun KbScreens.article(title: String) = await("article $title") {
        view().findViewById<TextView>(R.id.hckb_article_title)?.text?.toString() == title
    }

    /** Taps the row at adapter position [position], scrolled into view. */
    private fun KbScreens.tapAt(position: Int) {
        // Scrolls first because a position off screen has no view holder, and the lookup would
        // return null.
        list().scrollToPosition(position)
        await("row $position") { list().findViewHolderForAdapterPosition(position) != null }
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        await("tap") { true }
    }

    @Test
    fun searchListsResultsAndAnEmptiedFieldBringsTheCategoriesBack() {
        val kb = open()
        kb.await("categories") { kb.rows() == listOf("Basics", "Payments", "Partners") }
        kb.search("card")
        kb.await("results") { kb.list().adapter is SearchAdapter }
        // Results start with a count row, then the matching Cards section ahead of its articles.
        assertEquals(listOf("6 results", "Cards", "Add a card", "Remove a card"), kb.rows().take(4))
        kb.search("")
        // No await is needed here, because search already idled long enough for the emptied query
        // to swap the adapter back.
        assertTrue(kb.list().adapter is CategoriesAdapter)
        assertEquals(listOf("Basics", "Payments", "Partners"), kb.rows())
        // a section's result opens its category at that section
        kb.search("refunds")
        kb.tapRow("Refunds")
        kb.await("section on top") { kb.rows().firstOrNull() == "Refunds" }
    }

    @Test
    fun sectionsExpandAndCollapseAtTheirCurrentPositions() {
        val kb = open()
        kb.tapRow("Payments")
        // With both sections collapsed, Payments shows 13 rows, and the taps below use adapter
        // positions in that list.
        kb.await("category") { kb.list().adapter?.itemCount == 13 }
        val removed = mutableListOf<Pair<Int, Int>>()
        kb.list().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                removed += positionStart to itemCount
            }
        })
        kb.tapAt(5) // Cards: 2 more, inserted at 5
        assertEquals("Card limits", kb.texts(kb.list().findViewHolderForAdapterPosition(5)!!.itemView).first())
        kb.tapAt(12) // Refunds' footer, moved down by 2: 1 more, at 12
        kb.tapAt(7) // Cards collapses: its 2 leave 5..6
        kb.tapAt(11) // Refunds collapses: its hidden article sits at 10 now, not at the 12 stored when it opened
        // Only the two collapses remove rows, so exactly these ranges are recorded, in tap order.
        assertEquals(listOf(5 to 2, 10 to 1), removed)
        // Two rows inserted and one inserted, then two removed and one removed, leave the starting
        // 13.
        assertEquals(13, kb.list().adapter!!.itemCount)
    }

    @Test
    fun articleReportsItsViewTakesRatingAndFlagAndOpensLinkedArticles() {
        val kb = open()
        kb.tapRow("Payments")
        kb.tapRow("Invoices")
        kb.article("Invoices")
        val id = kb.articles["Invoices"]
        // Face 0 is sent as grade 1 in the rating entry below.
        kb.rate(0)
        // The toolbar's menu icon sets the article as a favourite, which is logged as a flag
        // entry.
        kb.view().findViewById<View>(R.id.hckb_toolbar).findViewById<View>(R.id.hc_menu_item_icon).performClick()
        // There are three entries: the view logged on opening, the rating and the flag. They are
        // compared as a set because their order is not fixed.
        kb.await("rating and flag") { kb.server.kbLog.size == 3 }
        assertEquals(setOf("views $id {} {locale=en}", "ratings $id {\"grade\":1,\"locale\":\"en\",\"previousRatingId\":-1} {}",
            "flag $id {\"isFavorite\":true} {}"), kb.server.kbLog.toSet())
        val body = kb.view().findViewById<TextView>(R.id.hckb_article_body)
        (body.text as Spanned).getSpans(0, body.text.length, ClickableSpan::class.java).single().onClick(body)
        kb.article("Add a card")
        // Back from the linked article lands on Invoices again.
        kb.activity.onBackPressed()
        kb.article("Invoices")
        // the rating is kept in the local history: the article shows it when opened again
        kb.activity.onBackPressed()
        kb.tapRow("Invoices")
        kb.article("Invoices")
        assertEquals(1, (kb.view().findViewById<android.view.ViewGroup>(R.id.hckb_rating_container).getChildAt(0)
            as com.synevik.library.utils.views.rating_view.HCRatingBlock).selectedIndex)
    }

    @Test
    fun articleMissingInTheLanguageOffersItsLanguages() {
        val kb = open()
        kb.tapRow("Payments")
        kb.tapRow("Rechnungen")
        kb.article("Rechnungen")
        val notice = kb.view().findViewById<View>(R.id.hckb_translation)
        // Rechnungen exists only in de, while the other articles are requested with locale en, so
        // the notice is shown.
        assertTrue(notice.isShown)
        val chip = kb.view().findViewById<com.google.android.material.chip.ChipGroup>(R.id.missing_translation_languages).getChildAt(0) as Chip
        assertEquals("de", chip.text.toString())
        chip.performClick()
        // Choosing the chip requests the article again, seen as a log entry ending in the de
        // parameter map.
        kb.await("article in de") { kb.server.kbLog.any { it.endsWith("{locale=de}") } }
        assertFalse(notice.isShown)
    }

    @Test
    fun privateCategoryAsksForTheKeyFirst() {
        val kb = open()
        kb.tapRow("Partners")
        // tapRow has already awaited, so the key screen has replaced the list by now.
        assertTrue(kb.screen() is HcKbAuthenticationFragment)
        val error = kb.view().findViewById<View>(R.id.hckb_auth_error)
        kb.view().findViewById<EditText>(R.id.hckb_auth_secret).setText("guess")
        kb.view().findViewById<View>(R.id.hckb_auth_sign_in).performClick()
        // A wrong key keeps the key screen up and shows its error.
        kb.await("refusal") { error.isShown }
        kb.view().findViewById<EditText>(R.id.hckb_auth_secret).setText("open-sesame")
        kb.view().findViewById<View>(R.id.hckb_auth_sign_in).performClick()
        // The right key replaces the key screen with the category, which now lists its article.
        kb.await("category") { kb.screen() !is HcKbAuthenticationFragment && kb.rows().contains("Partner terms") }
    }

    @Test
    fun articleOfAChatBubbleOpensInTheChatsSheet() {
        val kb = open(chatViewType = 0)
        val chat = kb.screen() as HcChatFragment
        // The article is built from its id alone; the sheet is expected to show the full title.
        chat.onArticleClick(MessageModel.Article(kb.articles["Refund time"]!!))
        kb.await("article in the sheet") {
            (chat.childFragmentManager.findFragmentById(R.id.hc_article_container) as? HcKbBaseArticleFragment)?.view
                ?.findViewById<TextView>(R.id.hckb_article_title)?.text?.toString() == "Refund time"
        }
    }
}
