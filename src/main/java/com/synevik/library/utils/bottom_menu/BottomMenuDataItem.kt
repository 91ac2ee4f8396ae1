package com.synevik.library.utils.bottom_menu

/** One entry of a bottom menu (message or link actions). */
class BottomMenuDataItem private constructor(val id: Int, val action: Action) {
    enum class Action { COPY, COPY_LINK, DEBUG, EDIT, END_CHAT, OPEN_FILE_PICKER, OPEN_IMAGE_PICKER, OPEN_LINK, SHARE }

    companion object {
        fun create(action: Action) = BottomMenuDataItem(action.ordinal, action)
    }
}
