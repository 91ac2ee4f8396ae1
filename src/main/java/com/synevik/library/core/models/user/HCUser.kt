package com.synevik.library.core.models.user

/** The app's customer as the server knows it (also the "user" of a device response). */
data class HCUser(
    var userId: String? = null,
    var name: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var blocked: Boolean? = null,
    var serverId: Int? = null
) {
    fun setBlocked(isBlocked: Boolean) {
        blocked = isBlocked
    }
}
