package com.synevik.library.utils.bottom_menu

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One entry of a bottom menu (message or link actions). */
@Parcelize
class BottomMenuDataItem private constructor(val id: Int, val action: Action) : Parcelable {
    enum class Action { COPY, COPY_LINK, DEBUG, EDIT, END_CHAT, OPEN_FILE_PICKER, OPEN_IMAGE_PICKER, OPEN_LINK, SHARE, OPEN_PREVIEW_IMAGE, DOWNLOAD_FILE }

    companion object {
        fun create(action: Action) = BottomMenuDataItem(action.ordinal, action)
    }
}
