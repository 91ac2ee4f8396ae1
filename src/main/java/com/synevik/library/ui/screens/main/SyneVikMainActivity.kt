/*
 * Hosts the SDK screen in one container and decides at first creation whether it starts on the
 * knowledge-base list or on a chat. The view model picks the chat id and reports whether the
 * customer has chats, and the intent extras supply the rest. Later intents go through onNewIntent
 * and rebuild the chat. A local close broadcast finishes the activity, and Back is first offered
 * to the current BaseFragment.
 */
package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.ui.screens.chat.HcChatFragment
import com.synevik.library.ui.screens.knowledge_base.categories.list.HcKbCategoriesFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The SDK screen: hosts the chat. Opened by the app (createIntent), by a notification tap (extras
 * "id" = the chat, "isBroadcast") or with shared text / media (extras "media_text", "media_uri").
 */
internal class SyneVikMainActivity : AppCompatActivity(), HcChatFragment.Listener {

    private val viewModel: SyneVikMainViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.SyneVikTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hc_main)
        // Only on a fresh start: after re-creation the fragment manager restores the fragment that
        // was there, and replacing it would swap it for a fresh one.
        if (savedInstanceState == null) {
            if (viewModel.opensKnowledgeBase()) openKnowledgeBase() else openChat(intent)
        }
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as this
        // activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("HC_BROADCAST"))
    }

    /** SyneVik.sendCloseBroadcast closes the SDK screen. */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("type") == "close") finish()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent instead of the one that first
        // started the activity.
        setIntent(intent)
        openChat(intent)
    }

    private fun openChat(intent: Intent) {
        // A notification with id 42 opens chat 42, while a missing id (-1) falls back to the
        // customer's last chat, or to -1 for a new chat.
        val chatId = viewModel.chatToOpen(intent.getIntExtra("id", -1))
        val fragment = HcChatFragment.newInstance(
            chatId = chatId,
            isBroadcastChat = intent.getBooleanExtra("isBroadcast", false),
            hasChats = viewModel.hasChats(),
            uri = intent.getParcelableExtra<Uri>("media_uri"),
            message = intent.getStringExtra("media_text")
        )
        // commitNow runs the replace at once, so current() finds the new fragment as soon as this
        // returns.
        supportFragmentManager.beginTransaction().replace(R.id.hc_main_container, fragment).commitNow()
    }

    private fun openKnowledgeBase() {
        supportFragmentManager.beginTransaction().replace(R.id.hc_main_container, HcKbCategoriesFragment()).commitNow()
    }

    private fun current() = supportFragmentManager.findFragmentById(R.id.hc_main_container) as? BaseFragment

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = current()
        // A fragment that reports canHandleBack handles Back itself; otherwise, or when the
        // container holds no BaseFragment, the default behaviour runs.
        if (fragment != null && fragment.canHandleBack()) fragment.handleBackPress() else super.onBackPressed()
    }

    override fun onChatClosed() = finish()

    override fun onClose() = finish()

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, SyneVikMainActivity::class.java)
    }
}
