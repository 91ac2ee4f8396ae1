/*
 * A Parcelable push payload in which every field has a default. The accessor functions below
 * derive flags from type and broadcast.
 */
package com.synevik.library.repository.models.push

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The data of a push shown by HcNotificationResultReceiver. */
@Parcelize
class HCPushDataModel(
    val type: PushType = PushType.MESSAGE,
    val message: String? = null,
    val chatId: Int = -1,
    val title: String? = null,
    val chatToken: String? = null,
    val authorType: String? = null,
    val avatarUrl: String? = null,
    val colorHex: String? = null,
    val url: String? = null,
    private val broadcast: Boolean = false,
    val sortOrder: Int = 0
) : Parcelable {
    /**
     * Each flag below tests one value of this enum. MESSAGE is the default type.
     */
    enum class PushType { MESSAGE, REPLY, SYSTEM }

    fun messageText() = message
    fun name() = title
    fun avatarUrl() = avatarUrl
    fun colorHex() = colorHex
    fun isSystem() = type == PushType.SYSTEM
    /**
     * Returns chatId, so two pushes of the same chat give the same value. The default is -1.
     */
    fun notificationId() = chatId
    fun isBroadcast() = broadcast
    fun url() = url
    /**
     * True only for MESSAGE, while isUpdate is true only for REPLY. A SYSTEM push gives false for
     * both.
     */
    fun hasReply() = type == PushType.MESSAGE
    fun isUpdate() = type == PushType.REPLY
    fun senderType() = authorType
    fun sortOrder() = sortOrder
    fun chatId() = chatId
}
