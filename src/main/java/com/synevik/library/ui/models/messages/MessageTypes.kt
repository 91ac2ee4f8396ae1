/*
 * Lists the message row kinds, each with an integer code and a Gson serialized name, and groups
 * them with boolean flags by content kind and by sender side. Within each group of ten, the
 * customer variant's code ends in 0 and the agent's in 1; NONE, SYSTEM and LOADING sit outside
 * these groups. The companion turns a stored code back into an entry and picks a content kind's
 * variant from a MessageModel.From role. buildMessageMenu reads the content flags to choose menu
 * items.
 */
package com.synevik.library.ui.models.messages

import com.google.gson.annotations.SerializedName

enum class MessageTypes(val code: Int) {

    /**
     * Gson writes and reads these SerializedName strings in place of the constant names.
     */
    @SerializedName("none")
    NONE(-1),

    @SerializedName("view_type_system_message")
    SYSTEM(0),

    @SerializedName("loading")
    LOADING(1),

    @SerializedName("view_type_text_message_me")
    TEXT_CUSTOMER(10),

    @SerializedName("view_type_text_message_other")
    TEXT_AGENT(11),

    @SerializedName("view_type_file_message_me")
    FILE_CUSTOMER(20),

    @SerializedName("view_type_file_message_other")
    FILE_AGENT(21),

    @SerializedName("view_type_image_message_me")
    IMAGE_CUSTOMER(40),

    @SerializedName("view_type_image_message_other")
    IMAGE_AGENT(41),

    @SerializedName("view_type_url_message_me")
    VIDEO_CUSTOMER(50),

    @SerializedName("view_type_url_message_other")
    VIDEO_AGENT(51),

    @SerializedName("view_type_kb_message_me")
    KB_CUSTOMER(60),

    @SerializedName("view_type_kb_message_other")
    KB_AGENT(61),

    @SerializedName("view_type_location_message_me")
    LOCATION_CUSTOMER(70),

    @SerializedName("view_type_location_message_other")
    LOCATION_AGENT(71);

    /**
     * Only the five customer variants listed count; both the location types and the special
     * entries give false here and in isAgent.
     */
    val isCustomer: Boolean
        get() = (this == TEXT_CUSTOMER) || (this == FILE_CUSTOMER) || (this == IMAGE_CUSTOMER) || (this == VIDEO_CUSTOMER) || (this == KB_CUSTOMER)

    val isAgent: Boolean
        get() = (this == TEXT_AGENT) || (this == FILE_AGENT) || (this == IMAGE_AGENT) || (this == VIDEO_AGENT) || (this == KB_AGENT)

    val isSystem: Boolean
        get() = (this == SYSTEM)

    val isLoading: Boolean
        get() = (this == LOADING)

    val isTextType: Boolean
        get() = (this == TEXT_CUSTOMER) || (this == TEXT_AGENT)

    val isFileType: Boolean
        get() = (this == FILE_CUSTOMER) || (this == FILE_AGENT)

    val isImageType: Boolean
        get() = (this == IMAGE_CUSTOMER) || (this == IMAGE_AGENT)

    val isVideoType: Boolean
        get() = (this == VIDEO_CUSTOMER) || (this == VIDEO_AGENT)

    val isKbType: Boolean
        get() = (this == KB_CUSTOMER) || (this == KB_AGENT)

    val isLocationType: Boolean
        get() = (this == LOCATION_CUSTOMER) || (this == LOCATION_AGENT)

    companion object {
        // Linear search over entries with a NONE fallback: 41 gives IMAGE_AGENT, while 42 gives
        // NONE.
        fun fromCode(code: Int) = entries.find { it.code == code } ?: NONE

        // In this and each getter below, only CUSTOMER selects the customer variant; any other
        // role selects the agent variant.
        fun getTextType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) TEXT_CUSTOMER else TEXT_AGENT

        fun getFileType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) FILE_CUSTOMER else FILE_AGENT

        fun getImageType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) IMAGE_CUSTOMER else IMAGE_AGENT

        fun getVideoType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) VIDEO_CUSTOMER else VIDEO_AGENT

        fun getKbType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) KB_CUSTOMER else KB_AGENT

        fun getLocationType(role: MessageModel.From): MessageTypes = if (role == MessageModel.From.CUSTOMER) LOCATION_CUSTOMER else LOCATION_AGENT
    }
}
