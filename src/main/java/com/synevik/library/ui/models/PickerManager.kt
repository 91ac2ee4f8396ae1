package com.synevik.library.ui.models

/** Where the next camera photo of the media picker is written (a new cache path each time). */
internal object PickerManager {
    fun pendingCameraPath(): String = "camera/photo_${System.currentTimeMillis()}.jpg"
}
