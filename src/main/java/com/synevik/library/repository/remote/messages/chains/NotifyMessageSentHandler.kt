/*
 * Shows a reply-type push notification for the model's chat and token, titled with the
 * hc_message_sent string and with an empty body.
 */
package com.synevik.library.repository.remote.messages.chains

import android.content.Context
import com.synevik.library.R
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.repository.remote.messages.model.MessageOutModel
import com.synevik.library.utils.extensions.ContextExt

internal class NotifyMessageSentHandler(
    private val context: Context
) : BaseMessageHandler() {

    override suspend fun handle(model: MessageOutModel): Boolean {
        ContextExt.showPushNotification(
            context,
            HCPushDataModel(
                type = HCPushDataModel.PushType.REPLY,
                message = "",
                chatId = model.chatId,
                title = context.getString(R.string.hc_message_sent),
                chatToken = model.chatToken,
                authorType = "customer"
            )
        )

        // Returning true without calling super.handle means no handler linked after this one runs.
        return true
    }
}
