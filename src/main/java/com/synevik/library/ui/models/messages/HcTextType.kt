/*
 * Maps text-run tags to kinds; fromValue treats null or unknown tags as TEXT.
 */
package com.synevik.library.ui.models.messages

internal enum class HcTextType(val value: String) {
    TEXT("text"),
    CODE("code"),
    LINK("link");

    companion object {
        fun fromValue(value: String?): HcTextType = entries.find { it.value == value } ?: TEXT
    }
}
