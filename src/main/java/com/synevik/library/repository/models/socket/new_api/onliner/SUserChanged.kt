/*
 * Socket notice that a user's blocked or online state changed.
 */
package com.synevik.library.repository.models.socket.new_api.onliner

class SUserChanged(val id: Int = 0, val blockedChanged: Boolean = false, val isBlocked: Boolean = false, val isOnline: Boolean? = null)
