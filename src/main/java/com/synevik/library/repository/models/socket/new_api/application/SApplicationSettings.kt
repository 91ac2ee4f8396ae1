/*
 * Application settings pushed over the socket. Every field is nullable, so a missing flag stays
 * null rather than false.
 */
package com.synevik.library.repository.models.socket.new_api.application

class SApplicationSettings(
    val appName: String? = null,
    val isRatingEnabled: Boolean? = null,
    val isBrandingHidden: Boolean? = null,
    val isKbVisible: Boolean? = null,
    val isKbSearchDisabled: Boolean? = null
)
