/*
 * Sends the text typed into a notification's inline reply to the chat, through the MessagesSender
 * that Koin holds under "hc_sdk".
 */
package com.synevik.library.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.utils.koinInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named

/** Sends the reply typed in a chat notification ("com.synevik.library.ACTION_MESSAGE_REPLY"). */
class HcMessageReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without RemoteInput text ends here and sends nothing.
        val text = RemoteInput.getResultsFromIntent(intent)?.getCharSequence("HC_EXTRA_TEXT_REPLY")?.toString() ?: return
        // A missing chat id arrives as -1.
        val chatId = intent.getIntExtra("HC_EXTRA_ITEM_ID", -1)
        val isBroadcast = intent.getBooleanExtra("HC_IS_BROADCAST", false)
        val sender = koinInstance().get<MessagesSender>(named("hc_sdk"))
        // goAsync keeps the broadcast pending after onReceive returns, and the finally block
        // finishes it even when sendReply throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                sender.sendReply(chatId, text, isBroadcast)
            } finally {
                pending.finish()
            }
        }
    }
}
