/*
 * Maps string tags for content block kinds to entries; fromValue turns null or unmatched tags,
 * such as "table", into NONE.
 */
package com.synevik.library.ui.models.messages

internal enum class HcContentBlock(val value: String) {
    NONE(""),
    BLOCK("block"),
    TEXT("text"),
    CODE("code"),
    IMAGE("image"),
    BLOCKQUOTE("blockquote"),
    LOCATION("location"),
    VIDEO("video"),
    KNOWLEDGE_BASE("knowledgeBase");

    companion object {
        fun fromValue(value: String?): HcContentBlock = entries.find { it.value == value } ?: NONE
    }
}
