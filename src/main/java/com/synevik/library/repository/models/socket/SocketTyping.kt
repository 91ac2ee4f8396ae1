/*
 * Typing notice from the socket. The JSON key "user" fills customer, and messageText carries the
 * typed text.
 */
package com.synevik.library.repository.models.socket

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer

class SocketTyping(@SerializedName("user") val customer: NCustomer? = null, val messageText: String? = null)
