/*
 * Server pre-chat field settings and the GDPR notice model.
 */
package com.synevik.library.repository.models.remote.application.prechat

class NPreChatSettingItem(
    val isEnabled: Boolean = false,
    val fieldName: String? = null,
    val label: String? = null,
    val type: String? = null,
    val isRequired: Boolean = false
)

class GdprModel(val text: String = "", val isEnabled: Boolean = false) {
    /**
     * Visible only when the notice is enabled and pre-chat is required. Either flag being false
     * hides it.
     */
    fun isVisible(isPreChatRequired: Boolean) = isEnabled && isPreChatRequired
}
