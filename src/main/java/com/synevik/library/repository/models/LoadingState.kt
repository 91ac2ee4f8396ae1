package com.synevik.library.repository.models

/** A load's progress, tagged with what is loaded. */
sealed class LoadingState {
    class Loading(val tag: String) : LoadingState()
    class Loaded<T>(val data: T, val tag: String? = null) : LoadingState()
    class Error(val tag: String, val message: String?) : LoadingState()
}
