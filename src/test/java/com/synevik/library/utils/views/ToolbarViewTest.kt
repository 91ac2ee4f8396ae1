/*
 * Robolectric tests of the chat toolbar: the agents' caption and avatar dots, the typing status
 * that replaces the caption for a while, and the unread badge. Each test builds a themed toolbar
 * and lays it out in the host activity. It then gives the toolbar lists of agents whose online
 * flags and order decide what is expected.
 */
package com.synevik.library.utils.views

import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.utils.views.toolbar.HCAgentsView
import com.synevik.library.utils.views.toolbar.HCToolbarView
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolbarViewTest {
    /**
     * Only the first word of the name appears in the caption, as Agent1 from Agent1 Smith.
     */
    private fun agent(id: Int, online: Boolean = true) = HcUserModel(id, "Agent$id Smith", null, online)

    private fun dots(avatars: HCAgentsView) =
        (0 until avatars.childCount).map { avatars.getChildAt(it) }.filterIsInstance<HCOnlineView>()

    @Test
    fun agentsOnlineTypingAndBadge() {
        val activity = hostActivity()
        val toolbar = HCToolbarView(activity, null)
        toolbar.setupTheme(HCTheme())
        activity.show(toolbar)
        val info = toolbar.findViewById<TextView>(R.id.info_text)
        val avatars = toolbar.findViewById<HCAgentsView>(R.id.avatars)

        toolbar.setAgents((1..5).map { agent(it, online = it != 2) })
        // With five agents the caption names the first three and counts the other two.
        assertEquals("Agent1, Agent2, Agent3 +2 more", info.text.toString())
        idle(3000)
        // three avatars and the "+2" counter, each with its dot; agent 2 is offline
        assertEquals(4, dots(avatars).size)
        // The dots are in child order: agents 1 to 3, then the counter. Agent 2's dot is gone
        // because it is offline, and the counter's dot is gone too.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), dots(avatars).map { it.visibility })

        toolbar.setOnlineState(false, 3)
        idle(500)
        // setOnlineState(false, 3) hides the dot at index 2, the avatar of the agent with id 3.
        assertEquals(View.GONE, dots(avatars)[2].visibility)

        toolbar.setTypingStatus(SpannableString("Agent1 is typing…"))
        assertEquals("Agent1 is typing…", info.text.toString())
        toolbar.setTypingStatus(null)
        assertEquals("Agent1, Agent2, Agent3 +2 more", info.text.toString())

        val badge = toolbar.findViewById<TextView>(R.id.unread)
        toolbar.setNumber(3)
        assertEquals(View.VISIBLE to "3", badge.visibility to badge.text.toString())
        toolbar.setNumber(0)
        // A count of zero leaves the badge INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, badge.visibility)
    }

    @Test
    fun newAgentsJoiningAreShown() {
        val activity = hostActivity()
        val toolbar = HCToolbarView(activity, null)
        toolbar.setupTheme(HCTheme())
        activity.show(toolbar)
        toolbar.setAgents(listOf(agent(1)))
        toolbar.setAgents(listOf(agent(1), agent(2)))
        // With two agents and no overflow, the caption ends in a trailing space.
        assertEquals("Agent1, Agent2 ", toolbar.findViewById<TextView>(R.id.info_text).text.toString())
    }
}
